/*
 * Connects ResetSuccessfulActivity's confirm button using ButterKnife helpers. The constructor
 * looks up the button, stores it in the activity and routes debounced clicks to confirmClick;
 * unbind undoes each step in turn before the base class unbinds.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class ResetSuccessfulActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ResetSuccessfulActivity target;

  private View view2131361989;

  @UiThread
  public ResetSuccessfulActivity_ViewBinding(ResetSuccessfulActivity target) {
    // The window's decor view is the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetSuccessfulActivity_ViewBinding(final ResetSuccessfulActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks this view.
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'confirmClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    // Kept so that unbind can remove the click listener.
    view2131361989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    ResetSuccessfulActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.confirmButton = null;

    view2131361989.setOnClickListener(null);
    view2131361989 = null;

    super.unbind();
  }
}
