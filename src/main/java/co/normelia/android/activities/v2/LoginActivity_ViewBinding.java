/*
 * Wires three views of a LoginActivity layout to click handlers: passwordReset to onReset,
 * oldLogin to openOldLogin and confirm to onConfirm. Parent views are bound first through
 * BaseActivity_ViewBinding. Each view found is stored so unbind can remove its listener. unbind
 * releases these views and then lets the parent release its own.
 */
package co.normelia.android.activities.v2;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;
import co.normelia.android.activities.BaseActivity_ViewBinding;

public final class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View view2131362359;

  private View view2131362343;

  private View view2131361988;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the missing view and the 'method …'
    // text when the layout lacks it, so a layout without passwordReset fails while binding, not
    // when clicked.
    view = Utils.findRequiredView(source, R.id.passwordReset, "method 'onReset'");
    view2131362359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.oldLogin, "method 'openOldLogin'");
    view2131362343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOldLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirm'");
    view2131361988 = view;
    // Each listener calls the target captured by the constructor, not the field, so clearing the
    // field in unbind does not affect it; removing the listener in unbind is what stops the calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line the binding counts as cleared, and any later unbind call throws at the check
    // above.
    this.target = null;

    view2131362359.setOnClickListener(null);
    view2131362359 = null;
    view2131362343.setOnClickListener(null);
    view2131362343 = null;
    view2131361988.setOnClickListener(null);
    view2131361988 = null;

    super.unbind();
  }
}
