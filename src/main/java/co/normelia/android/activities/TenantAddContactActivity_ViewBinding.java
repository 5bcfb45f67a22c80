/*
 * Binds the name and number EditText fields and wires contactRelativeLayout and confirmButton to
 * onContactClick and onConfirmClick. unbind nulls both fields and detaches both listeners, then
 * delegates to BaseActivity_ViewBinding.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class TenantAddContactActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TenantAddContactActivity target;

  private View contactView;

  private View confirmView;

  @UiThread
  public TenantAddContactActivity_ViewBinding(TenantAddContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TenantAddContactActivity_ViewBinding(final TenantAddContactActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if either id is missing or is not an EditText, naming the field in the message.
    target.showNameTextEdit = Utils.findRequiredViewAsType(source, R.id.showNameTextView, "field 'showNameTextEdit'", EditText.class);
    target.showNumberTextEdit = Utils.findRequiredViewAsType(source, R.id.showNumberTextView, "field 'showNumberTextEdit'", EditText.class);
    // The local view variable is reused, while contactView and confirmView keep each view for
    // unbind.
    view = Utils.findRequiredView(source, R.id.contactRelativeLayout, "method 'onContactClick'");
    contactView = view;
    // Both listeners are debounced, so a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmButton, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    TenantAddContactActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showNameTextEdit = null;
    target.showNumberTextEdit = null;

    // Detaching the listeners drops their references to the activity.
    contactView.setOnClickListener(null);
    contactView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    super.unbind();
  }
}
