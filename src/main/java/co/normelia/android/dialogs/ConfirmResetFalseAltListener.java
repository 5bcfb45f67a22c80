/*
 * Click handler that reports to the hosting activity that the reset for the fragment's type is
 * declined (false), then closes the dialog.
 */
package co.normelia.android.dialogs;

import android.view.View;

class ConfirmResetFalseAltListener implements View.OnClickListener {

    final ResetGateDialogFragment fragment;

    ConfirmResetFalseAltListener(ResetGateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ResetGateDialogFragment.ResetGateDialogListener) fragment.getActivity()).confirmReset(fragment.type, false);
        // Dismissal comes after the callback, so getActivity() is read while the fragment is still
        // attached.
        fragment.dismiss();
    }
}
