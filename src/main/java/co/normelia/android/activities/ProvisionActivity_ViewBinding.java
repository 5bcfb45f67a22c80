/*
 * Binds ProvisionActivity's seven views and its confirm click. After the base binding runs, the
 * constructor looks up each view in the source hierarchy and assigns it to the activity. unbind
 * clears them, detaches the listener and then lets the base class unbind.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class ProvisionActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProvisionActivity target;

  private View view2131362429;

  public ProvisionActivity_ViewBinding(ProvisionActivity target) {
    // When only the activity is given, the window's decor view is the root searched for every view
    // id.
    this(target, target.getWindow().getDecorView());
  }

  public ProvisionActivity_ViewBinding(final ProvisionActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'headerTextView'", TextView.class);
    target.contentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.contentRelativeLayout, "field 'contentRelativeLayout'", RelativeLayout.class);
    target.resetVideoView = Utils.findRequiredViewAsType(source, R.id.resetVideoView, "field 'resetVideoView'", VideoView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.resetBodyTextView = Utils.findRequiredViewAsType(source, R.id.resetBodyTextView, "field 'resetBodyTextView'", TextView.class);
    // The confirm button is both a field and a click target. It is found once, cast to Button for
    // the field and kept in view2131362429 so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.resetConfirmButton, "field 'resetConfirmButton' and method 'confirmClick'");
    target.resetConfirmButton = Utils.castView(view, R.id.resetConfirmButton, "field 'resetConfirmButton'", Button.class);
    view2131362429 = view;
    // Clicks reach confirmClick through a debounced listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmClick();
      }
    });
    target.resetToolTipTextView = Utils.findRequiredViewAsType(source, R.id.resetToolTipTextView, "field 'resetToolTipTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ProvisionActivity target = this.target;
    // Unbinding twice throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTextView = null;
    target.contentRelativeLayout = null;
    target.resetVideoView = null;
    target.progressBar = null;
    target.resetBodyTextView = null;
    target.resetConfirmButton = null;
    target.resetToolTipTextView = null;

    view2131362429.setOnClickListener(null);
    view2131362429 = null;

    super.unbind();
  }
}
