/*
 * Binds SetupActivity's own views after StepActivity_ViewBinding has bound the parent's views. The
 * constructor wires the confirm button to onBeginClick and assigns loadingRelativeLayout, and
 * unbind undoes both before delegating upward.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class SetupActivity_ViewBinding extends StepActivity_ViewBinding {
  private SetupActivity target;

  private View setupConfirmButtonView;

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupActivity_ViewBinding(final SetupActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source, so the layout must contain
    // setupConfirmButton.
    view = Utils.findRequiredView(source, R.id.setupConfirmButton, "method 'onBeginClick'");
    setupConfirmButtonView = view;
    // The debouncing listener ignores further clicks until the main thread has re-enabled it, so a
    // quick double tap calls onBeginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBeginClick();
      }
    });
    target.loadingRelativeLayout = Utils.findRequiredViewAsType(source, R.id.loadingRelativeLayout, "field 'loadingRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SetupActivity target = this.target;
    // Clearing target before anything else makes a second unbind fail fast with this exception
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingRelativeLayout = null;

    setupConfirmButtonView.setOnClickListener(null);
    setupConfirmButtonView = null;

    super.unbind();
  }
}
