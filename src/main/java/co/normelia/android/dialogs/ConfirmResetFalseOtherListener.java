/*
 * Refusal handler with the same steps as the other false listeners: it passes false for the
 * fragment's type to the activity, then dismisses.
 */
package co.normelia.android.dialogs;

import android.view.View;

class ConfirmResetFalseOtherListener implements View.OnClickListener {

    final ResetGateDialogFragment fragment;

    ConfirmResetFalseOtherListener(ResetGateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ResetGateDialogFragment.ResetGateDialogListener) fragment.getActivity()).confirmReset(fragment.type, false);
        // The dismiss comes second, so the activity is looked up before the dialog goes away.
        fragment.dismiss();
    }
}
