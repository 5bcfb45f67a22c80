/*
 * Connects the confirm view of an AccountUpdateActivity layout to its onConfirm method.
 * BaseActivity_ViewBinding binds its own views first. The confirm view is kept in a field so
 * unbind can remove its listener before handing off to the parent's unbind.
 */
package co.normelia.android.activities.v2;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;
import co.normelia.android.activities.BaseActivity_ViewBinding;

public final class AccountUpdateActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AccountUpdateActivity target;

  private View view2131361988;

  public AccountUpdateActivity_ViewBinding(AccountUpdateActivity target) {
    // The window's decor view is the search root, so this works only after the activity's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public AccountUpdateActivity_ViewBinding(final AccountUpdateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirm'");
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    AccountUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target marks the binding as cleared, so a second unbind throws at the check above.
    this.target = null;

    view2131361988.setOnClickListener(null);
    view2131361988 = null;

    super.unbind();
  }
}
