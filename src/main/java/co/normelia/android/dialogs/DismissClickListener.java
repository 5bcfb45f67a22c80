/*
 * Click handler that only dismisses the low-battery dialog it holds and passes no result to the
 * activity.
 */
package co.normelia.android.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final LowBatteryDialogFragment fragment;

    DismissClickListener(LowBatteryDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
