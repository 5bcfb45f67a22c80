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
 * Binds the views and clicks of GateInstallationActivity, beside those of its parent.
 */
public class GateInstallationActivity_ViewBinding extends BaseActivity_ViewBinding {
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
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'headerTextView'", TextView.class);
    target.setupBodyTextView = Utils.findRequiredViewAsType(source, R.id.setupBodyTextView, "field 'setupBodyTextView'", TextView.class);
    target.setupToolTipTextView = Utils.findRequiredViewAsType(source, R.id.setupToolTipTextView, "field 'setupToolTipTextView'", TextView.class);
    target.setupImageView = Utils.findRequiredViewAsType(source, R.id.setupImageView, "field 'setupImageView'", ImageView.class);
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'videoContainer'", ViewGroup.class);
    target.setupVideoView = Utils.findRequiredViewAsType(source, R.id.setupVideoView, "field 'setupVideoView'", VideoView.class);
    target.contentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.contentRelativeLayout, "field 'contentRelativeLayout'", RelativeLayout.class);
    target.setupConfirmButton = Utils.findRequiredViewAsType(source, R.id.setupConfirmButton, "field 'setupConfirmButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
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

    target.headerTextView = null;
    target.setupBodyTextView = null;
    target.setupToolTipTextView = null;
    target.setupImageView = null;
    target.videoContainer = null;
    target.setupVideoView = null;
    target.contentRelativeLayout = null;
    target.setupConfirmButton = null;
    target.progressBar = null;

    onConfirmClickView.setOnClickListener(null);
    onConfirmClickView = null;

    super.unbind();
  }
}
