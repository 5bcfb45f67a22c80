/*
 * Binds the four views of ProvisioningConfirmPairedActivity into its fields and routes clicks on
 * the cancel link to onCancelClick, after the superclass binding has run. unbind clears those
 * fields and the listener and may run only once.
 */
package co.normelia.android.activities;

import butterknife.internal.Utils;

public class ProvisioningConfirmPairedActivity_ViewBinding extends co.normelia.android.activities.BaseActivity_ViewBinding {

    private co.normelia.android.activities.ProvisioningConfirmPairedActivity target;

    private android.view.View cancelView;

    public ProvisioningConfirmPairedActivity_ViewBinding(co.normelia.android.activities.ProvisioningConfirmPairedActivity target) {
        // Binds against the window's decor view, so the ids are looked up in the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public ProvisioningConfirmPairedActivity_ViewBinding(final co.normelia.android.activities.ProvisioningConfirmPairedActivity target, android.view.View source) {
        super(target, source);
        this.target = target;
        target.waitingRelativeLayout = Utils.findRequiredViewAsType(source, co.normelia.android.R.id.waitingRelativeLayout, "field 'waitingRelativeLayout'", android.widget.RelativeLayout.class);
        target.confirmedLinearLayout = Utils.findRequiredViewAsType(source, co.normelia.android.R.id.confirmedLinearLayout, "field 'confirmedLinearLayout'", android.widget.LinearLayout.class);
        target.confirmButton = Utils.findRequiredViewAsType(source, co.normelia.android.R.id.confirm_button, "field 'confirmButton'", android.widget.Button.class);
        // The cancel view is fetched once without a type, cast for the field, and kept so unbind
        // can remove its listener.
        android.view.View view = Utils.findRequiredView(source, co.normelia.android.R.id.cancel_text_view, "field 'cancelTextView' and method 'onCancelClick'");
        target.cancelTextView = Utils.castView(view, co.normelia.android.R.id.cancel_text_view, "field 'cancelTextView'", android.widget.TextView.class);
        this.cancelView = view;
        // DebouncingOnClickListener drops a click arriving right after another, so one tap cannot
        // trigger several returns.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onCancelClick();
            }
        });
    }

    public void unbind() {
        co.normelia.android.activities.ProvisioningConfirmPairedActivity target = this.target;
        // A second unbind finds target already cleared and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.waitingRelativeLayout = null;
        target.confirmedLinearLayout = null;
        target.confirmButton = null;
        target.cancelTextView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        // The superclass clears its own bindings last.
        super.unbind();
    }

}
