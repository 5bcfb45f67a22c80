package co.normelia.android.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of GateInstallationActivity, beside those of its parent.
 */
public class GateInstallationActivity_ViewBinding extends StepActivity_ViewBinding {
  private GateInstallationActivity target;

  private View onConfirmClickView;

  @UiThread
  public GateInstallationActivity_ViewBinding(GateInstallationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GateInstallationActivity_ViewBinding(final GateInstallationActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setupConfirmButton, "method 'onConfirmClick'");
    onConfirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    GateInstallationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    onConfirmClickView.setOnClickListener(null);
    onConfirmClickView = null;

    super.unbind();
  }
}
