/*
 * Lets the user choose when a tenant may use the selected gate: either permanently, or on a
 * schedule with a start, an optional end, and an optional weekly time window on chosen weekdays.
 * On create, the gate is read from the persist service; if it is missing, a gate refresh is
 * started and response() finishes setting up the screen later. init() builds the weekday buttons
 * and decodes the tenant from the intent's "tenant" JSON extra into a TenantAccess model. From
 * then on, each switch, picker result and day tap updates that model and redraws the summary text.
 * The shared state is gate, tenantAccess and timezoneId, and the static formatters are shared by
 * every instance. Continue either opens the gate's conversion page, warns about missing days, or
 * returns the edited tenant as JSON with RESULT_OK.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.dialogs.GenericDialog;
import co.normelia.android.fragments.BaseDatePickerFragment;
import co.normelia.android.fragments.DatePickerFragment;
import co.normelia.android.fragments.DateTimePickerFragment;
import co.normelia.android.fragments.TimePickerFragment;
import co.normelia.android.models.Allows;
import co.normelia.android.models.Gate;
import co.normelia.android.models.GateAddress;
import co.normelia.android.models.Mobile;
import co.normelia.android.models.Tenant;
import co.normelia.android.models.TenantAccess;
import co.normelia.android.models.TenantEvent;
import co.normelia.android.pojos.DateListener;
import co.normelia.android.pojos.RefreshListener;
import co.normelia.android.utils.StringUtilsKt;
import co.normelia.android.utils.TimeUtils;
import co.normelia.android.widgets.SquareTextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements DateListener so the pickers can report a date through onDateSet, RefreshListener so a
 * gate refresh can resume setup in response(), and the dialog's CancelListener so onCancelled
 * saves and closes whatever request code it receives.
 */
public class AccessScheduleActivity extends BaseActivity implements DateListener, RefreshListener,
        GenericDialog.CancelListener {

    @BindView(R.id.permanentAccessSwitch)
    SwitchCompat permanentAccessSwitch;

    @BindView(R.id.scheduledAccessLayout)
    RelativeLayout scheduledAccessLayout;

    @BindView(R.id.startDateLayout)
    RelativeLayout startDateLayout;

    @BindView(R.id.startDateLabel)
    TextView startDateLabel;

    @BindView(R.id.startDate)
    TextView startDateTextView;

    @BindView(R.id.addEndDateSwitch)
    SwitchCompat endDateSwitch;

    @BindView(R.id.endDateLabel)
    TextView endDateLabel;

    @BindView(R.id.endDateLayout)
    RelativeLayout endDateLayout;

    @BindView(R.id.endDate)
    TextView endDateTextView;

    @BindView(R.id.limitWeeklySwitch)
    SwitchCompat limitWeeklySwitch;

    @BindView(R.id.limitWeeklyAccessLayout)
    RelativeLayout limitWeeklyLayout;

    @BindView(R.id.startTime)
    TextView startTimeTextView;

    @BindView(R.id.endTime)
    TextView endTimeTextView;

    @BindView(R.id.daysLayout)
    ViewGroup daysLayout;

    @BindView(R.id.timezoneTimeTextView)
    TextView timezoneTimeTextView;

    @BindView(R.id.accessDescriptionTextView)
    TextView accessDescriptionTextView;

    @BindView(R.id.upgradeTextView)
    TextView upgradeTextView;

    @BindView(R.id.continueButton)
    Button continueButton;

    /**
     * Both arrays are filled by buildDaysLayout and passed to every TenantAccess constructor, so
     * they must be loaded before initAccess runs.
     */
    private String[] dayIds;
    private String[] daysShort;

    /**
     * Static formatters are created once with the default locale at class load and shared by every
     * instance; each use goes through TimeUtils.dateToString together with timezoneId.
     */
    private static final String fullFormat = "E, MMM d yyyy h:mm aa";
    private static final String timeFormat = "h:mm aa";
    private static final String fullDayFormat = "E, MMM d yyyy";
    private static SimpleDateFormat FULL_FORMATTER = new SimpleDateFormat(fullFormat, Locale.getDefault());
    private static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(timeFormat, Locale.getDefault());
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(fullDayFormat, Locale.getDefault());

    // timezone where the gate is located
    private String timezoneId = TimeZone.getDefault().getID();

    private Gate gate;
    private Tenant tenant;
    private TenantAccess tenantAccess;

    /**
     * True when the gate has no Allows or its storage flag is false; it controls both the paywall
     * and whether the summary text is shown.
     */
    private boolean isRestricted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_schedule);

        if (initGate()) {
            init();
        }
    }

    /**
     * Returns false when the selected gate is not in the cache; a refresh is then requested with
     * this activity as listener, and init() runs later from response(). When the gate has no
     * timezone, the device default held in timezoneId is written into its address, creating an
     * empty GateAddress first if needed, so later code can rely on the address and timezone being
     * non-null.
     */
    private boolean initGate() {
        gate = getPersistService().getGateById(getPersistService().getSelectedGateId());

        if (gate == null) {
            refreshGatesCache(this);
            return false;
        } else if (gate.getAddress() != null && gate.getAddress().getTimezoneId() != null) {
            timezoneId = gate.getAddress().getTimezoneId();
        } else {
            if (gate.getAddress() == null) {
                gate.setAddress(new GateAddress());
            }
            gate.getAddress().setTimezoneId(timezoneId);
        }

        timezoneTimeTextView.setText(timezoneId);
        return true;
    }

    /**
     * Stores the refreshed gates and repeats the lookup that failed in initGate. If the gate is
     * still missing the screen closes, because init() cannot run without a gate; otherwise the
     * timezone fallback from initGate is applied again before init().
     */
    @Override
    public void response(ArrayList<Gate> gates) {
        getPersistService().putGates(gates);
        gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        if (gate == null) {
            Log.e(TAG, "Selected gate not found after refresh");
            finish();
            return;
        }

        // process timezone
        if (gate.getAddress() != null && gate.getAddress().getTimezoneId() != null) {
            timezoneId = gate.getAddress().getTimezoneId();
        } else {
            if (gate.getAddress() == null) {
                gate.setAddress(new GateAddress());
            }
            gate.getAddress().setTimezoneId(timezoneId);
        }

        timezoneTimeTextView.setText(timezoneId);

        init();
    }

    /**
     * Checks run in order: a scheduled (non-permanent) access on a gate without storage permission
     * opens the conversion web page instead of saving, which is the same condition that sets
     * isRestricted. Next, a weekly limit with no days selected shows the warning dialog. Only when
     * both checks pass is the tenant saved.
     */
    @OnClick(R.id.continueButton)
    void continueClick() {
        if (gate == null) {
            Log.e(TAG, "Gate is null, can't save the access data");
            return;
        }

        if (!tenantAccess.isPermanent() && (gate.getAllows() == null || !gate.getAllows().getStorage())) {
            StringUtilsKt.openWebPage(this, gate.getConversionUrl());
            return;
        }

        if (tenantAccess.isWeeklyLimited() && !tenantAccess.includesDays()) {
            showWarningDialog();
            return;
        }

        saveAndClose();
    }

    /**
     * Request code 9 and the button labels go to GenericDialog; because it is not cancelable, the
     * user has to press a button. commitAllowingStateLoss lets the dialog be added even after the
     * activity state has been saved.
     */
    private void showWarningDialog() {
        DialogFragment warningDialog = GenericDialog.newInstance(
                9,
                getString(R.string.missing_days_title),
                getString(R.string.missing_days_description),
                getString(android.R.string.cancel),
                getString(R.string.missing_days_save), false);
        warningDialog.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        warningDialog.setCancelable(false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(warningDialog, "warning_missing_days");
        ft.commitAllowingStateLoss();
    }

    /**
     * The tenant's event is rebuilt from tenantAccess just before serializing it. The result uses
     * the same "tenant" key that initAccess reads, so the caller gets back the edited tenant as
     * JSON.
     */
    private void saveAndClose() {
        Intent intent = new Intent();
        tenant.setEvent(tenantAccess.toServerEvent());
        intent.putExtra("tenant", new Gson().toJson(tenant));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCancelled(int requestCode) {
        saveAndClose();
    }

    /**
     * The id is the layout id that each picker was created with, used only as a key to tell the
     * results apart. The time layout ids are never bound as views here. Every branch ends in
     * setDescription so the summary matches the model.
     */
    @Override
    public void onDateSet(int id, Date jdate) {
        switch (id) {
            case R.id.startDateLayout:
                tenantAccess.setStartDate(jdate);
                startDateTextView.setText(formatStartDate());
                if (tenantAccess.getEndDate() != null) {
                    // the end date format depends on the start date, so refresh it
                    endDateTextView.setText(formatEndDate());
                }
                break;

            case R.id.endDateLayout:
                tenantAccess.setEndDate(jdate);
                endDateTextView.setText(formatEndDate());
                break;

            case R.id.startTimeLayout:
                tenantAccess.setStartTime(jdate);
                startTimeTextView.setText(TimeUtils.dateToString(jdate, timezoneId, TIME_FORMATTER));
                break;

            case R.id.endTimeLayout:
                tenantAccess.setEndTime(jdate);
                endTimeTextView.setText(TimeUtils.dateToString(jdate, timezoneId, TIME_FORMATTER));
                break;

            default:
                break;
        }
        setDescription();
    }

    @OnClick(R.id.startDate)
    void startDateClick() {
        // With a weekly limit, the time of day comes from the weekly window, so only a date is
        // picked; otherwise a date-time picker is shown. The start picker gets null as its last
        // argument, while the end picker gets the start date in that position.
        BaseDatePickerFragment pickDate = tenantAccess.isWeeklyLimited() ?
                DatePickerFragment.Companion.newInstance(
                        R.id.startDateLayout, timezoneId, tenantAccess.getStartDate(), null) :
                DateTimePickerFragment.Companion.newInstance(
                        R.id.startDateLayout, timezoneId, tenantAccess.getStartDate(), null);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(pickDate, null);
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.endDate)
    void endDateClick() {
        BaseDatePickerFragment pickDate = tenantAccess.isWeeklyLimited() ?
                DatePickerFragment.Companion.newInstance(
                        R.id.endDateLayout, timezoneId, tenantAccess.getEndDate(), tenantAccess.getStartDate()) :
                DateTimePickerFragment.Companion.newInstance(
                        R.id.endDateLayout, timezoneId, tenantAccess.getEndDate(), tenantAccess.getStartDate());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(pickDate, null);
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.startTime)
    void startTimeClick() {
        // Seeds the picker with the current weekly start time; the result comes back through
        // onDateSet under startTimeLayout.
        TimePickerFragment pickTime = TimePickerFragment.Companion.newInstance(
                R.id.startTimeLayout, timezoneId, tenantAccess.getStartTime());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(pickTime, null);
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.endTime)
    void endTimeClick() {
        TimePickerFragment pickTime = TimePickerFragment.Companion.newInstance(
                R.id.endTimeLayout, timezoneId, tenantAccess.getEndTime());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(pickTime, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * The weekday buttons must be built before initAccess, because TenantAccess is constructed
     * with dayIds and daysShort. The switches are synced to the model before their listeners are
     * attached, so the initial setChecked calls do not fire permanentSwitched and the other
     * handlers, which would reset dates and times.
     */
    private void init() {
        Allows allows = gate.getAllows();
        // A gate with no Allows counts as restricted, the same as one whose storage flag is false.
        isRestricted = !(allows != null && gate.getAllows().getStorage()); // privilege required

        buildDaysLayout();
        initAccess();

        // building configuration

        // permanent access
        if (tenantAccess.isPermanent()) {
            permanentAccessSwitch.setChecked(true);
            scheduledAccessLayout.setVisibility(View.GONE);
            accessDescriptionTextView.setVisibility(View.GONE);
        } else {
            permanentAccessSwitch.setChecked(false);
            scheduledAccessLayout.setVisibility(View.VISIBLE);
            accessDescriptionTextView.setVisibility(View.VISIBLE);
        }

        if (tenantAccess.getStartDate() != null) {
            startDateTextView.setText(formatStartDate());
        }

        // Called after the start date is shown, so the summary and its visibility reflect the
        // loaded model.
        setDescription();

        // schedule end date
        if (tenantAccess.getHasEndDate()) {
            endDateSwitch.setChecked(true);
            endDateLayout.setVisibility(View.VISIBLE);
            if (tenantAccess.getEndDate() != null) {
                endDateTextView.setText(formatEndDate());
            }
        } else {
            endDateSwitch.setChecked(false);
            endDateLayout.setVisibility(View.GONE);
        }

        // limit weekly access
        if (tenantAccess.isWeeklyLimited()) {
            startDateLabel.setText(R.string.start_date);
            endDateLabel.setText(R.string.end_date);
            limitWeeklySwitch.setChecked(true);
            limitWeeklyLayout.setVisibility(View.VISIBLE);
            if (tenantAccess.getStartTime() != null) {
                startTimeTextView.setText(TimeUtils.dateToString(
                        tenantAccess.getStartTime(), timezoneId, TIME_FORMATTER));
            }
            if (tenantAccess.getEndTime() != null) {
                endTimeTextView.setText(TimeUtils.dateToString(
                        tenantAccess.getEndTime(), timezoneId, TIME_FORMATTER));
            }

            // set days
            SparseBooleanArray daysMap = tenantAccess.getDaysMap();
            // buildDaysLayout adds one child per dayIds entry in order, so child i is restored
            // from the days map under key i.
            for (int i = 0; i < daysLayout.getChildCount(); i++) {
                View child = daysLayout.getChildAt(i);
                child.setSelected(daysMap.get(i));
            }
        } else {
            startDateLabel.setText(R.string.starts);
            endDateLabel.setText(R.string.ends);
            limitWeeklySwitch.setChecked(false);
            limitWeeklyLayout.setVisibility(View.GONE);
        }

        // event listeners
        permanentAccessSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                permanentSwitched(isChecked));

        endDateSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                endDateSwitched(isChecked));

        limitWeeklySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                weeklyLimitSwitched(isChecked));

        // restricted gates show the upgrade paywall for scheduled access
        if (isRestricted) {
            if (tenantAccess.isPermanent()) {
                hidePaywall();
            } else {
                showPaywall();
            }
        }
    }

    /**
     * A missing extra gives null JSON, which Gson turns into null. In that case a new guest tenant
     * with an empty Mobile is created. A tenant without an event starts a fresh TenantAccess;
     * otherwise the access is rebuilt from the existing event, in the gate's timezone.
     */
    private void initAccess() {
        String tenantJson = getIntent().getStringExtra("tenant");
        tenant = new Gson().fromJson(tenantJson, Tenant.class);
        if (tenant == null) {
            tenant = new Tenant();
            tenant.setMobile(new Mobile());
            tenant.setRole("guest"); // default role
        }

        TenantEvent tenantEvent = tenant.getEvent();
        if (tenantEvent == null) {
            // new access
            tenantAccess = new TenantAccess(timezoneId, dayIds, daysShort);
        } else {
            tenantAccess = new TenantAccess(tenantEvent, timezoneId, dayIds, daysShort);
        }
    }

    /**
     * Leaving permanent mode resets the start date through initStartDate, so a scheduled access
     * always has a start to show and describe. The paywall follows the switch only on restricted
     * gates.
     */
    void permanentSwitched(boolean checked) {
        if (checked) {
            scheduledAccessLayout.setVisibility(View.GONE);
            tenantAccess.setPermanent(true);
            accessDescriptionTextView.setVisibility(View.GONE);
            if (isRestricted) {
                hidePaywall();
            }
        } else {
            tenantAccess.setPermanent(false);
            scheduledAccessLayout.setVisibility(View.VISIBLE);
            initStartDate();
            accessDescriptionTextView.setVisibility(View.VISIBLE);
            if (isRestricted) {
                showPaywall();
            }
        }
        setDescription();
    }

    /**
     * Turning the end date on seeds a value through initEndDate. Turning it off only clears
     * hasEndDate, so the stored end date stays in the model but is ignored by the description.
     */
    void endDateSwitched(boolean checked) {
        if (checked) {
            endDateLayout.setVisibility(View.VISIBLE);
            tenantAccess.setHasEndDate(true);
            initEndDate();
        } else {
            endDateLayout.setVisibility(View.GONE);
            tenantAccess.setHasEndDate(false);
        }
        setDescription();
    }

    /**
     * Turning the limit on seeds the weekly times and selects the start date's weekday, so at
     * least one day is selected. In both directions the start date text is reformatted, because
     * formatStartDate switches between date-only and date-time on this flag. The end date is
     * reformatted only when it is both enabled and set.
     */
    void weeklyLimitSwitched(boolean checked) {
        if (checked) {
            limitWeeklyLayout.setVisibility(View.VISIBLE);
            tenantAccess.setWeeklyLimited(true);
            startDateLabel.setText(R.string.start_date);
            endDateLabel.setText(R.string.end_date);
            initTime();
            enableFirstDay(); // need to have selected at least one day
        } else {
            limitWeeklyLayout.setVisibility(View.GONE);
            tenantAccess.setWeeklyLimited(false);
            startDateLabel.setText(R.string.starts);
            endDateLabel.setText(R.string.ends);
        }
        startDateTextView.setText(formatStartDate());

        // format only if there is the value
        if (tenantAccess.getHasEndDate() && tenantAccess.getEndDate() != null) {
            endDateTextView.setText(formatEndDate());
        }
        setDescription();
    }

    // select the weekday of the start date
    private void enableFirstDay() {
        // Requires a start date. Calendar.DAY_OF_WEEK counts 1 for Sunday through 7 for Saturday,
        // so subtracting 1 gives 0 to 6; for example, a Wednesday start gives 4 - 1 = 3, and both
        // the model and child view 3 are selected.
        Calendar datesCalendar = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
        datesCalendar.setTime(tenantAccess.getStartDate());
        int day = datesCalendar.get(Calendar.DAY_OF_WEEK) - 1; // from 0 to 6

        tenantAccess.enableDay(day);
        View dayView = daysLayout.getChildAt(day);
        dayView.setSelected(true);
    }

    private void initStartDate() {
        // TenantAccess chooses the default start; this method only shows it.
        tenantAccess.initStartDate();
        startDateTextView.setText(formatStartDate());
    }

    private void initEndDate() {
        tenantAccess.initEndDate();
        endDateTextView.setText(formatEndDate());
    }

    private void initTime() {
        // Both weekly times are seeded by the model before they are displayed, so neither text
        // view is formatted from a null time.
        tenantAccess.initTime();
        startTimeTextView.setText(TimeUtils.dateToString(
                tenantAccess.getStartTime(), timezoneId, TIME_FORMATTER));
        endTimeTextView.setText(TimeUtils.dateToString(
                tenantAccess.getEndTime(), timezoneId, TIME_FORMATTER));
    }

    /**
     * Disables and greys each direct child of the scheduled layout. The end date and weekly
     * switches are disabled separately, and the continue button becomes the upgrade button, which
     * continueClick turns into the conversion page. The note is built as two spans: the first part
     * in gray, a space, then the second part in the gate green.
     */
    private void showPaywall() {
        // lock all the elements
        for (int i = 0; i < scheduledAccessLayout.getChildCount(); i++) {
            View view = scheduledAccessLayout.getChildAt(i);
            view.setEnabled(false);
            view.setBackgroundResource(R.color.newestLightGrayDarkTint);
        }

        endDateSwitch.setEnabled(false);
        limitWeeklySwitch.setEnabled(false);

        continueButton.setText(getText(R.string.upgrade_button));
        continueButton.setBackground(getResources().getDrawable(R.drawable.rounded_gate_green));

        // description text
        Spannable text = new SpannableString(getString(R.string.upgrade_description_1));
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newGrayLight)),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        upgradeTextView.setText(text);
        upgradeTextView.append(" ");

        text = new SpannableString(getString(R.string.upgrade_description_2));
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gateGreen)),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        upgradeTextView.append(text);

        upgradeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the save button and hides the upgrade note; it does not change the enabled state of
     * the schedule views.
     */
    private void hidePaywall() {
        upgradeTextView.setVisibility(View.GONE);
        continueButton.setBackground(getResources().getDrawable(R.drawable.rounded_orange));
        continueButton.setText(getResources().getText(R.string.save));
    }

    /**
     * Adds one button per dayIds entry, so the child count and the day indices used by the model
     * match the length of that array.
     */
    private void buildDaysLayout() {
        dayIds = getResources().getStringArray(R.array.day_ids);
        daysShort = getResources().getStringArray(R.array.days_short);
        daysLayout = findViewById(R.id.daysLayout);
        for (int dayIndex = 0; dayIndex < dayIds.length; dayIndex++) {
            daysLayout.addView(buildDayView(dayIndex));
        }
    }

    // build each day button in the weekly schedule
    private TextView buildDayView(int dayIndex) {
        SquareTextView dayTextView = new SquareTextView(this);
        dayTextView.setText(dayIds[dayIndex]);
        dayTextView.setTextColor(ContextCompat.getColorStateList(this, R.color.day_text_color));
        dayTextView.setGravity(Gravity.CENTER);
        dayTextView.setBackgroundResource(R.drawable.day_bg);

        int size = getResources().getDimensionPixelSize(R.dimen.access_day_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.weight = 1;
        dayTextView.setLayoutParams(params);

        int dayTextSize = getResources().getDimensionPixelSize(R.dimen.access_day_text_size);
        dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        dayTextView.setTypeface(dayTextView.getTypeface(), Typeface.BOLD);

        dayTextView.setOnClickListener(view -> {
            boolean newSelection = !dayTextView.isSelected();
            dayTextView.setSelected(newSelection);

            if (newSelection) {
                tenantAccess.enableDay(dayIndex);
            } else {
                tenantAccess.disableDay(dayIndex);
            }
            setDescription();
        });

        return dayTextView;
    }

    // date only when weekly limited, otherwise date and time
    private String formatStartDate() {
        SimpleDateFormat formatter = tenantAccess.isWeeklyLimited() ?
                DATE_FORMATTER : FULL_FORMATTER;
        return TimeUtils.dateToString(tenantAccess.getStartDate(), timezoneId, formatter);
    }

    /**
     * Weekly access shows only the date. A single-day schedule with a start date shows only the
     * end time, since the day already appears with the start; for example, a start of Mon 9:00 AM
     * and an end of Mon 5:00 PM shows just "5:00 PM". Every other case shows the full date and
     * time.
     */
    private String formatEndDate() {
        SimpleDateFormat formatter = tenantAccess.isWeeklyLimited() ?
                DATE_FORMATTER :
                (tenantAccess.getStartDate() != null && tenantAccess.isOneDay()) ?
                        TIME_FORMATTER : FULL_FORMATTER;
        return TimeUtils.dateToString(tenantAccess.getEndDate(), timezoneId, formatter);
    }

    // prepare the textual description of the access period
    private void setDescription() {
        String description = buildRepeatDescription();
        accessDescriptionTextView.setText(description);
    }

    // build the textual description of the scheduled access; hidden for permanent or restricted access
    private String buildRepeatDescription() {
        String description;

        if (tenantAccess.isPermanent() || isRestricted) {
            accessDescriptionTextView.setVisibility(View.GONE);
            return null;
        }

        String startDate = TimeUtils.dateToString(
                tenantAccess.getStartDate(), timezoneId, FULL_FORMATTER);
        String startDay = TimeUtils.dateToString(
                tenantAccess.getStartDate(), timezoneId, DATE_FORMATTER);
        String startTime = TimeUtils.dateToString(
                tenantAccess.getStartDate(), timezoneId, TIME_FORMATTER);

        String endDate = null, endDay = null, endTime = null;
        if (tenantAccess.getHasEndDate()) {
            endDate = TimeUtils.dateToString(tenantAccess.getEndDate(), timezoneId, FULL_FORMATTER);
            endDay = TimeUtils.dateToString(tenantAccess.getEndDate(), timezoneId, DATE_FORMATTER);
            endTime = TimeUtils.dateToString(tenantAccess.getEndDate(), timezoneId, TIME_FORMATTER);
        }

        String startTimeWeekly = null, endTimeWeekly = null;
        // Weekly times are formatted only under a weekly limit, because the other branches never
        // use them.
        if (tenantAccess.isWeeklyLimited()) {
            startTimeWeekly = TimeUtils.dateToString(
                    tenantAccess.getStartTime(), timezoneId, TIME_FORMATTER);
            endTimeWeekly = TimeUtils.dateToString(
                    tenantAccess.getEndTime(), timezoneId, TIME_FORMATTER);
        }

        // Without a weekly limit there are three cases: no end date gives an open start, a one-day
        // schedule gives the day with start and end times, and anything else gives a full
        // start-to-end range.
        if (!tenantAccess.isWeeklyLimited()) {
            if (!tenantAccess.getHasEndDate()) {
                // from the start date forever
                description = "Grant access starting " + startDate;
            } else if  (tenantAccess.isOneDay()) {

                // just one day
                description = "Grant access on " + startDay +
                        " from " + startTime + " to " + endTime;
            } else {
                // ends at the end date
                description = "Grant access from " + startDate + " to " + endDate;
            }
        } else {
            // grant access...
            if (!tenantAccess.getHasEndDate()) {
                // With a weekly limit, the text combines the weekly time window, the selected days
                // from getDaysShort (when any are chosen), and either an open start day or a
                // start-to-end day range.
                if (!tenantAccess.hasDays()) {

                    // ...from the start day within the weekly time window
                    description = "Grant access starting " + startDay
                            + " from " + startTimeWeekly + " to " + endTimeWeekly;
                } else {

                    // ...from the start date, repeating on the selected days
                    description = "Grant access from " + startTimeWeekly + " to "
                            + endTimeWeekly + " every " + tenantAccess.getDaysShort()
                            + " starting " + startDay;
                }
            } else if (!tenantAccess.hasDays()) {

                // ...from the start date-time to the end date-time
                description = "Grant access from " + startTimeWeekly + " to "
                        + endTimeWeekly + " from " + startDay + " to " + endDay;
            } else {

                // ...on the selected days between the start and end dates
                description = "Grant access from " + startTimeWeekly + " to " + endTimeWeekly
                        + " every " + tenantAccess.getDaysShort() + " from " + startDay + " to " + endDay;
            }
        }

        return description;
    }
}
