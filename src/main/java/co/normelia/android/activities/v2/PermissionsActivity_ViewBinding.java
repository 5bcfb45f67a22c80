/*
 * Connects the confirm view of a PermissionsActivity layout to onConfirmClick and removes that
 * listener on unbind. The class implements Unbinder itself, so no parent views are bound or
 * released.
 */
package co.normelia.android.activities.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public final class PermissionsActivity_ViewBinding implements Unbinder {
  private PermissionsActivity target;

  private View view2131361988;

  public PermissionsActivity_ViewBinding(PermissionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PermissionsActivity_ViewBinding(final PermissionsActivity target, View source) {
    this.target = target;

    View view;
    // A layout without a confirm view makes this throw during construction, and the message names
    // onConfirmClick.
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirmClick'");
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only the first unbind passes the check above; later calls throw.
    this.target = null;

    view2131361988.setOnClickListener(null);
    view2131361988 = null;
  }
}
