/*
 * Connects GateOrientationSettingsActivity to its layout. The constructor finds each bound view by
 * id in the given root, stores it in the activity's field, and attaches click listeners that call
 * onConfirmClick(), onLeftClick() and onRightClick(). The three clickable views are kept in fields
 * so unbind() can detach their listeners, and unbind() also nulls the activity's fields. The
 * parent binding is set up first and torn down last.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class GateOrientationSettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private GateOrientationSettingsActivity target;

    private View view7f0a00c5;
    private View view7f0a01c3;
    private View view7f0a0283;

    public GateOrientationSettingsActivity_ViewBinding(GateOrientationSettingsActivity target) {
        // With no root given, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public GateOrientationSettingsActivity_ViewBinding(final GateOrientationSettingsActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
        // names the field in that error.
        target.leftHandedTextView = Utils.findRequiredViewAsType(source, R.id.leftHandedTextView, "field 'leftHandedTextView'", TextView.class);
        target.rightHandedTextView = Utils.findRequiredViewAsType(source, R.id.rightHandedTextView, "field 'rightHandedTextView'", TextView.class);
        target.leftHandedImageView = Utils.findRequiredViewAsType(source, R.id.leftHandedImageView, "field 'leftHandedImageView'", ImageView.class);
        target.rightHandedImageView = Utils.findRequiredViewAsType(source, R.id.rightHandedImageView, "field 'rightHandedImageView'", ImageView.class);
        // The confirm button is looked up once and serves both as the field value and as the click
        // target.
        View view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onConfirmClick'");
        target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
        view7f0a00c5 = view;
        // The debouncing listener drops rapid repeat taps, on top of the disable inside
        // onConfirmClick().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.orientationDescriptionTextView, "field 'descriptionTextView'", TextView.class);
        // The two rows have no field in the activity; only their click handlers are bound.
        view = Utils.findRequiredView(source, R.id.leftHandedLinearLayout, "method 'onLeftClick'");
        view7f0a01c3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rightHandedLinearLayout, "method 'onRightClick'");
        view7f0a0283 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightClick();
            }
        });
    }

    @Override
    public void unbind() {
        GateOrientationSettingsActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.leftHandedTextView = null;
        target.rightHandedTextView = null;
        target.leftHandedImageView = null;
        target.rightHandedImageView = null;
        target.confirmButton = null;
        target.descriptionTextView = null;

        // Clearing the listeners drops the references the anonymous listeners hold to the
        // activity.
        view7f0a00c5.setOnClickListener(null);
        view7f0a00c5 = null;
        view7f0a01c3.setOnClickListener(null);
        view7f0a01c3 = null;
        view7f0a0283.setOnClickListener(null);
        view7f0a0283 = null;

        super.unbind();
    }
}
