/*
 * Connects the three clickable views of the main diagnostics layout to the activity's click
 * methods, and later detaches them. The constructor looks up each view, keeps it in a field and
 * sets a listener that calls the matching activity method. unbind clears the target, removes those
 * listeners, nulls the fields and then lets the base class unbind. A second call to unbind on the
 * same instance throws.
 */
package co.normelia.android.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class WifiDiagnosticsMainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WifiDiagnosticsMainActivity target;

  private View view2131362665;

  private View view2131362662;

  private View view2131362663;

  @UiThread
  public WifiDiagnosticsMainActivity_ViewBinding(WifiDiagnosticsMainActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiDiagnosticsMainActivity_ViewBinding(final WifiDiagnosticsMainActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout, and the description string names
    // the method in that error.
    view = Utils.findRequiredView(source, R.id.wifiDiagnosticsMainYesButton, "method 'onYesClick'");
    view2131362665 = view;
    // The debouncing listener drops a rapid repeat click, so one tap does not run the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifiDiagnosticsMainOtherButton, "method 'onOtherClick'");
    view2131362662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifiDiagnosticsMainPrivacyTextView, "method 'onPrivacyClick'");
    view2131362663 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks bindings that are already cleared, which makes unbind valid only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    view2131362665.setOnClickListener(null);
    view2131362665 = null;
    view2131362662.setOnClickListener(null);
    view2131362662 = null;
    view2131362663.setOnClickListener(null);
    view2131362663 = null;

    // The base class is unbound after this class's own listeners are removed.
    super.unbind();
  }
}
