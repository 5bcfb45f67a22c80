/*
 * Binds pinEditText and routes pinButton clicks to save, after BaseActivity_ViewBinding binds its
 * own views. unbind clears the field and the listener, then delegates upward.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class TenantAddPinActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TenantAddPinActivity target;

  private View pinButtonView;

  @UiThread
  public TenantAddPinActivity_ViewBinding(TenantAddPinActivity target) {
    // The decor view is the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TenantAddPinActivity_ViewBinding(final TenantAddPinActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.pinEditText = Utils.findRequiredViewAsType(source, R.id.pinEditText, "field 'pinEditText'", EditText.class);
    // Throws if pinButton is missing from the layout.
    view = Utils.findRequiredView(source, R.id.pinButton, "method 'save'");
    pinButtonView = view;
    // Debounced, so a rapid double tap runs save once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    TenantAddPinActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinEditText = null;

    pinButtonView.setOnClickListener(null);
    pinButtonView = null;

    super.unbind();
  }
}
