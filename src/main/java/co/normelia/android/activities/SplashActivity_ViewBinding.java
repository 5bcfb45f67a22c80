package co.normelia.android.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the Get started button's click to a SplashActivity, beside the banner views of its parent.
 */
public class SplashActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashActivity target;

  private View getStartedButtonView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.getStartedButton, "method 'launchSignup'");
    getStartedButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.launchSignup();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    getStartedButtonView.setOnClickListener(null);
    getStartedButtonView = null;

    super.unbind();
  }
}
