package co.normelia.android.activities;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

import ng.max.slideview.SlideView;

/**
 * Binds the views and clicks of LiveViewActivity, beside those of its parent.
 */
public class LiveViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LiveViewActivity target;

  private View onEndView;

  private View handleCancelView;

  private View startStreamingView;

  @UiThread
  public LiveViewActivity_ViewBinding(LiveViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveViewActivity_ViewBinding(final LiveViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
    target.videoViewLayout = Utils.findRequiredViewAsType(source, R.id.videoViewLayout, "field 'videoViewLayout'", ViewGroup.class);
    target.voiceLinearLayout = Utils.findRequiredViewAsType(source, R.id.voiceLinearLayout, "field 'voiceLinearLayout'", LinearLayout.class);
    target.voiceImageView = Utils.findRequiredViewAsType(source, R.id.voiceImageView, "field 'voiceImageView'", ImageView.class);
    target.voiceTextView = Utils.findRequiredViewAsType(source, R.id.voiceTextView, "field 'voiceTextView'", TextView.class);
    target.endLinearLayout = Utils.findRequiredViewAsType(source, R.id.endLinearLayout, "field 'endLinearLayout'", LinearLayout.class);
    target.playTimeChronometer = Utils.findRequiredViewAsType(source, R.id.playTimeChronometer, "field 'playTimeChronometer'", Chronometer.class);
    target.eventNameView = Utils.findRequiredViewAsType(source, R.id.eventNameView, "field 'eventNameView'", TextView.class);
    target.gateNameView = Utils.findRequiredViewAsType(source, R.id.gateNameView, "field 'gateNameView'", TextView.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'slideView'", SlideView.class);
    target.slideViewCancel = Utils.findRequiredViewAsType(source, R.id.slideViewCancel, "field 'slideViewCancel'", SlideView.class);
    target.slideViewRelativeLayout = Utils.findRequiredViewAsType(source, R.id.slideViewRelativeLayout, "field 'slideViewRelativeLayout'", RelativeLayout.class);
    target.loadingImageView = Utils.findRequiredViewAsType(source, R.id.loadingImageView, "field 'loadingImageView'", ImageView.class);
    target.loadingRelativeLayout = Utils.findRequiredViewAsType(source, R.id.loadingRelativeLayout, "field 'loadingRelativeLayout'", RelativeLayout.class);
    target.btnEmergency = Utils.findRequiredViewAsType(source, R.id.btn_emergency, "field 'btnEmergency'", Button.class);
    view = Utils.findRequiredView(source, R.id.endLinearLayout, "method 'onEnd'");
    onEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnd();
      }
    });
    view = Utils.findRequiredView(source, R.id.slideViewCancel, "method 'handleCancel'");
    handleCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.voiceLinearLayout, "method 'startStreaming'");
    startStreamingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startStreaming();
      }
    });
  }

  @Override
  public void unbind() {
    LiveViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.videoViewLayout = null;
    target.voiceLinearLayout = null;
    target.voiceImageView = null;
    target.voiceTextView = null;
    target.endLinearLayout = null;
    target.playTimeChronometer = null;
    target.eventNameView = null;
    target.gateNameView = null;
    target.slideView = null;
    target.slideViewCancel = null;
    target.slideViewRelativeLayout = null;
    target.loadingImageView = null;
    target.loadingRelativeLayout = null;
    target.btnEmergency = null;

    onEndView.setOnClickListener(null);
    onEndView = null;

    handleCancelView.setOnClickListener(null);
    handleCancelView = null;

    startStreamingView.setOnClickListener(null);
    startStreamingView = null;

    super.unbind();
  }
}
