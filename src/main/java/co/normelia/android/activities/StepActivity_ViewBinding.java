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

import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the step views of a StepActivity, beside those of its parent.
 */
public class StepActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StepActivity target;

  @UiThread
  public StepActivity_ViewBinding(StepActivity target, View source) {
    super(target, source);

    this.target = target;

    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'headerTextView'", TextView.class);
    target.contentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.contentRelativeLayout, "field 'contentRelativeLayout'", RelativeLayout.class);
    target.setupImageView = Utils.findRequiredViewAsType(source, R.id.setupImageView, "field 'setupImageView'", ImageView.class);
    target.setupVideoView = Utils.findRequiredViewAsType(source, R.id.setupVideoView, "field 'setupVideoView'", VideoView.class);
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'videoContainer'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.setupBodyTextView = Utils.findRequiredViewAsType(source, R.id.setupBodyTextView, "field 'setupBodyTextView'", TextView.class);
    target.setupConfirmButton = Utils.findRequiredViewAsType(source, R.id.setupConfirmButton, "field 'setupConfirmButton'", Button.class);
    target.setupToolTipTextView = Utils.findRequiredViewAsType(source, R.id.setupToolTipTextView, "field 'setupToolTipTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    StepActivity target = this.target;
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

    super.unbind();
  }
}
