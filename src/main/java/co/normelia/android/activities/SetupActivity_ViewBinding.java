package co.normelia.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the setup screen's views and its confirm click to a SetupActivity, and clears them again
 * in unbind.
 */
public class SetupActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SetupActivity target;

  private View setupConfirmButtonView;

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target) {
    // Binding against the window's decor view lets every id in the activity's content be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupActivity_ViewBinding(final SetupActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'headerTextView'", TextView.class);
    target.contentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.contentRelativeLayout, "field 'contentRelativeLayout'", RelativeLayout.class);
    target.setupImageView = Utils.findRequiredViewAsType(source, R.id.setupImageView, "field 'setupImageView'", ImageView.class);
    target.setupVideoView = Utils.findRequiredViewAsType(source, R.id.setupVideoView, "field 'setupVideoView'", VideoView.class);
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'videoContainer'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.setupBodyTextView = Utils.findRequiredViewAsType(source, R.id.setupBodyTextView, "field 'setupBodyTextView'", TextView.class);
    // The confirm button is both a bound field and a click target, so it is looked up once and the
    // raw view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.setupConfirmButton, "field 'setupConfirmButton' and method 'onBeginClick'");
    target.setupConfirmButton = Utils.castView(view, R.id.setupConfirmButton, "field 'setupConfirmButton'", Button.class);
    setupConfirmButtonView = view;
    // The debouncing listener drops a repeated click that lands within the same debounce window,
    // so onBeginClick is not started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBeginClick();
      }
    });
    target.setupToolTipTextView = Utils.findRequiredViewAsType(source, R.id.setupToolTipTextView, "field 'setupToolTipTextView'", TextView.class);
    target.loadingRelativeLayout = Utils.findRequiredViewAsType(source, R.id.loadingRelativeLayout, "field 'loadingRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SetupActivity target = this.target;
    // unbind may run only once; a second call throws instead of acting on fields that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTextView = null;
    target.contentRelativeLayout = null;
    target.setupImageView = null;
    target.setupVideoView = null;
    target.videoContainer = null;
    target.progressBar = null;
    target.setupBodyTextView = null;
    target.setupConfirmButton = null;
    target.setupToolTipTextView = null;
    target.loadingRelativeLayout = null;

    // The listener holds the activity through its captured target, so it is removed before the
    // view reference is dropped.
    setupConfirmButtonView.setOnClickListener(null);
    setupConfirmButtonView = null;

    super.unbind();
  }
}
