/*
 * Binds the step activity's five views into its fields and routes clicks on the step button to
 * onButtonClick. The button is looked up once and cast into its field, and it is also kept in
 * view2131362667 so unbind can remove its listener. The other four views go straight into fields
 * through findRequiredViewAsType. unbind nulls every bound field on the activity, detaches the
 * listener and then calls the base class, and it throws on a second call.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class WifiDiagnosticsStepActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WifiDiagnosticsStepActivity target;

  private View view2131362667;

  @UiThread
  public WifiDiagnosticsStepActivity_ViewBinding(WifiDiagnosticsStepActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiDiagnosticsStepActivity_ViewBinding(final WifiDiagnosticsStepActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class,
    // and the description string names the field in that error.
    target.wifiDiagnosticsStepImageView = Utils.findRequiredViewAsType(source, R.id.wifiDiagnosticsStepImageView, "field 'wifiDiagnosticsStepImageView'", ImageView.class);
    target.wifiDiagnosticsStepTitleTextView = Utils.findRequiredViewAsType(source, R.id.wifiDiagnosticsStepTitleTextView, "field 'wifiDiagnosticsStepTitleTextView'", TextView.class);
    target.wifiDiagnosticsStepBodyTextView = Utils.findRequiredViewAsType(source, R.id.wifiDiagnosticsStepBodyTextView, "field 'wifiDiagnosticsStepBodyTextView'", TextView.class);
    // A single lookup serves both the field and the click listener, so the description names both
    // uses.
    view = Utils.findRequiredView(source, R.id.wifiDiagnosticsStepButton, "field 'wifiDiagnosticsStepButton' and method 'onButtonClick'");
    target.wifiDiagnosticsStepButton = Utils.castView(view, R.id.wifiDiagnosticsStepButton, "field 'wifiDiagnosticsStepButton'", Button.class);
    view2131362667 = view;
    // The debouncing listener drops a rapid repeat click, so one tap starts only one next-step
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    target.wifiDiagnosticsStepProgressBar = Utils.findRequiredViewAsType(source, R.id.wifiDiagnosticsStepProgressBar, "field 'wifiDiagnosticsStepProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // A local copy is kept because this.target is nulled before the activity's fields are cleared
    // through it.
    WifiDiagnosticsStepActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiDiagnosticsStepImageView = null;
    target.wifiDiagnosticsStepTitleTextView = null;
    target.wifiDiagnosticsStepBodyTextView = null;
    target.wifiDiagnosticsStepButton = null;
    target.wifiDiagnosticsStepProgressBar = null;

    // The listener is removed and the reference dropped, so the button no longer calls into the
    // activity.
    view2131362667.setOnClickListener(null);
    view2131362667 = null;

    super.unbind();
  }
}
