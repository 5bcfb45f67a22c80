/*
 * On click, tells the hosting activity that the reset of the fragment's type was refused by
 * passing false, then dismisses the dialog.
 */
package co.normelia.android.dialogs;

import android.view.View;

class ConfirmResetFalseListener implements View.OnClickListener {

    final ResetGateDialogFragment fragment;

    ConfirmResetFalseListener(ResetGateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ResetGateDialogFragment.ResetGateDialogListener) fragment.getActivity()).confirmReset(fragment.type, false);
        // The dialog closes only after the activity has received the answer.
        fragment.dismiss();
    }
}
