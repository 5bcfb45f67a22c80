/*
 * Binds two views of an EnterMobileActivity layout to click handlers: signPassword calls
 * openPasswordSignin and confirm calls onConfirmed. The parent binding runs first. Each view found
 * is held in its own field so unbind can detach its listener and drop the reference, and only then
 * does the parent unbind.
 */
package co.normelia.android.activities.v2;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;
import co.normelia.android.activities.BaseActivity_ViewBinding;

public final class EnterMobileActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EnterMobileActivity target;

  private View view2131362521;

  private View view2131361988;

  public EnterMobileActivity_ViewBinding(EnterMobileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EnterMobileActivity_ViewBinding(final EnterMobileActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.signPassword, "method 'openPasswordSignin'");
    view2131362521 = view;
    // DebouncingOnClickListener ignores a click that arrives before the re-enable step posted by
    // the previous click has run on the main thread, so a fast double tap calls openPasswordSignin
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPasswordSignin();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirmed'");
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmed();
      }
    });
  }

  @Override
  public void unbind() {
    EnterMobileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind fails fast instead of touching views that are
    // already released.
    this.target = null;

    view2131362521.setOnClickListener(null);
    view2131362521 = null;
    view2131361988.setOnClickListener(null);
    view2131361988 = null;

    super.unbind();
  }
}
