package co.normelia.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of GateStoriesActivity, beside those of its parent.
 */
public class GateStoriesActivity_ViewBinding extends NavActivity_ViewBinding {
  private GateStoriesActivity target;

  private View lockClickView;

  private View batteryClickView;

  private View backdropClickView;

  @UiThread
  public GateStoriesActivity_ViewBinding(GateStoriesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GateStoriesActivity_ViewBinding(final GateStoriesActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.batteryHaloImageView = Utils.findRequiredViewAsType(source, R.id.batteryHaloImageView, "field 'batteryHaloImageView'", ImageView.class);
    target.unpairedBackdropRelativeLayout = Utils.findRequiredViewAsType(source, R.id.unpairedbackdropRelativeLayout, "field 'unpairedBackdropRelativeLayout'", RelativeLayout.class);
    target.lockStatusImageView = Utils.findRequiredViewAsType(source, R.id.lockStatusImageView, "field 'lockStatusImageView'", ImageView.class);
    target.lockStatusTextView = Utils.findRequiredViewAsType(source, R.id.lockStatusTextView, "field 'lockStatusTextView'", TextView.class);
    target.batteryStatusImageView = Utils.findRequiredViewAsType(source, R.id.batteryStatusImageView, "field 'batteryStatusImageView'", ImageView.class);
    target.batteryStatusTextView = Utils.findRequiredViewAsType(source, R.id.batteryStatusTextView, "field 'batteryStatusTextView'", TextView.class);
    target.motionStatusRelativeLayout = Utils.findRequiredViewAsType(source, R.id.motionStatusRelativeLayout, "field 'motionStatusRelativeLayout'", RelativeLayout.class);
    target.motionStatusImageView = Utils.findRequiredViewAsType(source, R.id.motionStatusImageView, "field 'motionStatusImageView'", ImageView.class);
    target.motionStatusTextView = Utils.findRequiredViewAsType(source, R.id.motionStatusTextView, "field 'motionStatusTextView'", TextView.class);
    target.layoutUnpaidSubscription = Utils.findRequiredView(source, R.id.layoutSubscriptionUnpaid, "field 'layoutUnpaidSubscription'");
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.loadingIcon, "field 'loadingIcon'", ProgressBar.class);
    target.noStoriesView = Utils.findRequiredViewAsType(source, R.id.emptyStoriesRelativeLayout, "field 'noStoriesView'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.infiniteProgressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.lockStatusImageView, "method 'lockClick'");
    lockClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.batteryStatusImageView, "method 'batteryClick'");
    batteryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.batteryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.unpairedbackdropRelativeLayout, "method 'backdropClick'");
    backdropClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backdropClick();
      }
    });
  }

  @Override
  public void unbind() {
    GateStoriesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.batteryHaloImageView = null;
    target.unpairedBackdropRelativeLayout = null;
    target.lockStatusImageView = null;
    target.lockStatusTextView = null;
    target.batteryStatusImageView = null;
    target.batteryStatusTextView = null;
    target.motionStatusRelativeLayout = null;
    target.motionStatusImageView = null;
    target.motionStatusTextView = null;
    target.layoutUnpaidSubscription = null;
    target.loadingIcon = null;
    target.noStoriesView = null;
    target.progressBar = null;

    lockClickView.setOnClickListener(null);
    lockClickView = null;

    batteryClickView.setOnClickListener(null);
    batteryClickView = null;

    backdropClickView.setOnClickListener(null);
    backdropClickView = null;

    super.unbind();
  }
}
