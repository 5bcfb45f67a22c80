/*
 * Click handler that confirms the reset of the fragment's type with true, without the typed-name
 * check, then closes the dialog.
 */
package co.normelia.android.dialogs;

import android.view.View;

class ConfirmResetTrueListener implements View.OnClickListener {

    final ResetGateDialogFragment fragment;

    ConfirmResetTrueListener(ResetGateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ResetGateDialogFragment.ResetGateDialogListener) fragment.getActivity()).confirmReset(fragment.type, true);
        // The activity gets the callback first, while the fragment still holds it.
        fragment.dismiss();
    }
}
