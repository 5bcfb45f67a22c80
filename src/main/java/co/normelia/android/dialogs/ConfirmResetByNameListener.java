/*
 * Gates a reset behind typed confirmation: on click the listener compares the entered text with
 * the fragment's gate name. Only an exact match reports a confirmed reset to the hosting activity
 * and closes the dialog.
 */
package co.normelia.android.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class ConfirmResetByNameListener implements View.OnClickListener {

    final ResetGateDialogFragment fragment;
    final View confirmResetEditText;

    ConfirmResetByNameListener(ResetGateDialogFragment fragment, View confirmResetEditText) {
        this.fragment = fragment;
        this.confirmResetEditText = confirmResetEditText;
    }

    @Override
    public void onClick(View v) {
        // String.equals is case-sensitive and does not trim, so "Gate " with a trailing space
        // fails against "Gate" and the dialog stays open with a toast.
        if ((((EditText) confirmResetEditText).getText().toString()).equals(fragment.gateName)) {
            ((ResetGateDialogFragment.ResetGateDialogListener) fragment.getActivity()).confirmReset(fragment.type, true);
            fragment.dismiss();
        } else {
            Toast.makeText(fragment.getActivity(), "You must enter the gate name exactly.", Toast.LENGTH_SHORT).show();
        }
    }
}
