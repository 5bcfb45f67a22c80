/*
 * Binds three views of a NewUIActivity layout to navigation handlers: grantPermissions calls
 * openGrantPermissions, enterMobile calls openEnterMobile and gates calls openGates. This class
 * implements Unbinder directly and has no parent binding. Construction and unbind therefore handle
 * only these three views, and unbind must run at most once.
 */
package co.normelia.android.activities.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public final class NewUIActivity_ViewBinding implements Unbinder {
  private NewUIActivity target;

  private View view2131362179;

  private View view2131362107;

  private View view2131362169;

  public NewUIActivity_ViewBinding(NewUIActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewUIActivity_ViewBinding(final NewUIActivity target, View source) {
    // There is no super call here, so no views other than the three below are bound for this
    // activity.
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.grantPermissions, "method 'openGrantPermissions'");
    view2131362179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openGrantPermissions();
      }
    });
    view = Utils.findRequiredView(source, R.id.enterMobile, "method 'openEnterMobile'");
    view2131362107 = view;
    // All DebouncingOnClickListeners share one enabled flag, so a tap on enterMobile right after a
    // tap on grantPermissions can be dropped until the main thread re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEnterMobile();
      }
    });
    view = Utils.findRequiredView(source, R.id.gates, "method 'openGates'");
    view2131362169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openGates();
      }
    });
  }

  @Override
  public void unbind() {
    NewUIActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // unbind ends after these views are released because there is no parent binding to delegate
    // to.
    this.target = null;

    view2131362179.setOnClickListener(null);
    view2131362179 = null;
    view2131362107.setOnClickListener(null);
    view2131362107 = null;
    view2131362169.setOnClickListener(null);
    view2131362169 = null;
  }
}
