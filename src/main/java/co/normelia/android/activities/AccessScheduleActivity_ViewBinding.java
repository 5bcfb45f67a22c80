package co.normelia.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of AccessScheduleActivity, beside those of its parent.
 */
public class AccessScheduleActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AccessScheduleActivity target;

  private View continueClickView;

  private View startDateClickView;

  private View endDateClickView;

  private View startTimeClickView;

  private View endTimeClickView;

  @UiThread
  public AccessScheduleActivity_ViewBinding(AccessScheduleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccessScheduleActivity_ViewBinding(final AccessScheduleActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.permanentAccessSwitch = Utils.findRequiredViewAsType(source, R.id.permanentAccessSwitch, "field 'permanentAccessSwitch'", SwitchCompat.class);
    target.scheduledAccessLayout = Utils.findRequiredViewAsType(source, R.id.scheduledAccessLayout, "field 'scheduledAccessLayout'", RelativeLayout.class);
    target.startDateLayout = Utils.findRequiredViewAsType(source, R.id.startDateLayout, "field 'startDateLayout'", RelativeLayout.class);
    target.startDateLabel = Utils.findRequiredViewAsType(source, R.id.startDateLabel, "field 'startDateLabel'", TextView.class);
    target.startDateTextView = Utils.findRequiredViewAsType(source, R.id.startDate, "field 'startDateTextView'", TextView.class);
    target.endDateSwitch = Utils.findRequiredViewAsType(source, R.id.addEndDateSwitch, "field 'endDateSwitch'", SwitchCompat.class);
    target.endDateLabel = Utils.findRequiredViewAsType(source, R.id.endDateLabel, "field 'endDateLabel'", TextView.class);
    target.endDateLayout = Utils.findRequiredViewAsType(source, R.id.endDateLayout, "field 'endDateLayout'", RelativeLayout.class);
    target.endDateTextView = Utils.findRequiredViewAsType(source, R.id.endDate, "field 'endDateTextView'", TextView.class);
    target.limitWeeklySwitch = Utils.findRequiredViewAsType(source, R.id.limitWeeklySwitch, "field 'limitWeeklySwitch'", SwitchCompat.class);
    target.limitWeeklyLayout = Utils.findRequiredViewAsType(source, R.id.limitWeeklyAccessLayout, "field 'limitWeeklyLayout'", RelativeLayout.class);
    target.startTimeTextView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeTextView'", TextView.class);
    target.endTimeTextView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeTextView'", TextView.class);
    target.daysLayout = Utils.findRequiredViewAsType(source, R.id.daysLayout, "field 'daysLayout'", ViewGroup.class);
    target.timezoneTimeTextView = Utils.findRequiredViewAsType(source, R.id.timezoneTimeTextView, "field 'timezoneTimeTextView'", TextView.class);
    target.accessDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.accessDescriptionTextView, "field 'accessDescriptionTextView'", TextView.class);
    target.upgradeTextView = Utils.findRequiredViewAsType(source, R.id.upgradeTextView, "field 'upgradeTextView'", TextView.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continueButton, "field 'continueButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.continueButton, "method 'continueClick'");
    continueClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.startDate, "method 'startDateClick'");
    startDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.endDate, "method 'endDateClick'");
    endDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.startTime, "method 'startTimeClick'");
    startTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.endTime, "method 'endTimeClick'");
    endTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endTimeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccessScheduleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permanentAccessSwitch = null;
    target.scheduledAccessLayout = null;
    target.startDateLayout = null;
    target.startDateLabel = null;
    target.startDateTextView = null;
    target.endDateSwitch = null;
    target.endDateLabel = null;
    target.endDateLayout = null;
    target.endDateTextView = null;
    target.limitWeeklySwitch = null;
    target.limitWeeklyLayout = null;
    target.startTimeTextView = null;
    target.endTimeTextView = null;
    target.daysLayout = null;
    target.timezoneTimeTextView = null;
    target.accessDescriptionTextView = null;
    target.upgradeTextView = null;
    target.continueButton = null;

    continueClickView.setOnClickListener(null);
    continueClickView = null;

    startDateClickView.setOnClickListener(null);
    startDateClickView = null;

    endDateClickView.setOnClickListener(null);
    endDateClickView = null;

    startTimeClickView.setOnClickListener(null);
    startTimeClickView = null;

    endTimeClickView.setOnClickListener(null);
    endTimeClickView = null;

    super.unbind();
  }
}
