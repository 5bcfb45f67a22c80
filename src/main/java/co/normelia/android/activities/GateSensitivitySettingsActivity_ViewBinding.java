package co.normelia.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

/**
 * Binds the views and clicks of GateSensitivitySettingsActivity, beside those of its parent.
 */
public class GateSensitivitySettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GateSensitivitySettingsActivity target;

  private View onClickView;

  private View onAutoLockClickView;

  @UiThread
  public GateSensitivitySettingsActivity_ViewBinding(GateSensitivitySettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GateSensitivitySettingsActivity_ViewBinding(final GateSensitivitySettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.orientationRelativeLayout = Utils.findRequiredViewAsType(source, R.id.orientationRelativeLayout, "field 'orientationRelativeLayout'", RelativeLayout.class);
    target.orientationValue = Utils.findRequiredViewAsType(source, R.id.orientationValue, "field 'orientationValue'", TextView.class);
    target.sensitivityHeaderText = Utils.findRequiredViewAsType(source, R.id.sensitivityHeaderText, "field 'sensitivityHeaderText'", TextView.class);
    target.autoLockValue = Utils.findRequiredViewAsType(source, R.id.autoLockValue, "field 'autoLockValue'", TextView.class);
    target.sensitivityImageView = Utils.findRequiredViewAsType(source, R.id.sensitivityImageView, "field 'sensitivityImageView'", ImageView.class);
    target.sensitivityLabel = Utils.findRequiredViewAsType(source, R.id.sensitivityLabel, "field 'sensitivityLabel'", TextView.class);
    target.sensitivityDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.sensitivityDescriptionTextView, "field 'sensitivityDescriptionTextView'", TextView.class);
    target.sensitivityMagnitudeToggle = Utils.findRequiredViewAsType(source, R.id.sensitivityMagnitudeToggle, "field 'sensitivityMagnitudeToggle'", MultiStateToggleButton.class);
    view = Utils.findRequiredView(source, R.id.orientationRelativeLayout, "method 'onClick'");
    onClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.autoLockRelativeRelativeLayout, "method 'onAutoLockClick'");
    onAutoLockClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAutoLockClick();
      }
    });
  }

  @Override
  public void unbind() {
    GateSensitivitySettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orientationRelativeLayout = null;
    target.orientationValue = null;
    target.sensitivityHeaderText = null;
    target.autoLockValue = null;
    target.sensitivityImageView = null;
    target.sensitivityLabel = null;
    target.sensitivityDescriptionTextView = null;
    target.sensitivityMagnitudeToggle = null;

    onClickView.setOnClickListener(null);
    onClickView = null;

    onAutoLockClickView.setOnClickListener(null);
    onAutoLockClickView = null;

    super.unbind();
  }
}
