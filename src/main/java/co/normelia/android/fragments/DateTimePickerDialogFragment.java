/*
 * Lets the user pick a date and, unless noTime is set, a time, within an optional minimum and
 * maximum, and sends the result to the host activity. newInstance packs the ISO-8601 strings and
 * flags into the arguments bundle. When a zone id is given, onCreateView passes each string
 * through TimeZoneHelpers.applyTimeZoneOffset, then seeds the pickers and sets their limits.
 * handleClick, wired through the ButterKnife binder, checks the choice against the stored bounds
 * and either shows a toast or calls onDateSet with the fragment id and dismisses. onAttach rejects
 * any host that does not implement DatePickerFragmentListener.
 */
package co.normelia.android.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.utils.TimeZoneHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class DateTimePickerDialogFragment extends DialogFragment {

    private static final String TAG = "DATETIMEPICKER";

    private static final String isoWithSecondsFormatString = "yyyy-MM-dd'T'HH:mm:ssZ";

    public interface DatePickerFragmentListener {
        public void onDateSet(int id, Date date);
    }

    /**
     * The host activity, set in onAttach before any view exists.
     */
    DatePickerFragmentListener mCallback;

    @Bind(R.id.datePicker)
    DatePicker datePicker;

    @Bind(R.id.timePicker)
    TimePicker timePicker;

    String timeZoneId;
    /**
     * Bounds kept from onCreateView for handleClick; a null bound means no limit on that side.
     */
    DateTime minDateTime;
    DateTime maxDateTime;

    /**
     * When true, the time picker is hidden and zeroed, and the minimum check compares against the
     * start of the minimum's day.
     */
    boolean noTime;

    public static DateTimePickerDialogFragment newInstance(int id, String date, String minDate, String maxDate, String timeZoneId, boolean noTime) {
        DateTimePickerDialogFragment f = new DateTimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentId", id);
        args.putString("minDate", minDate);
        args.putString("maxDate", maxDate);
        args.putString("date", date);
        args.putString("timeZoneId", timeZoneId);
        args.putBoolean("noTime", noTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (DatePickerFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DatePickerFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_time_picker, container, false);
        // Fills datePicker and timePicker, so it must run before either field is used below.
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        String date = bundle.getString("date");
        noTime = bundle.getBoolean("noTime", false);

        if (bundle.getString("timeZoneId") != null) {
            timeZoneId = bundle.getString("timeZoneId");

            // With a zone but no date, the current instant is written as a UTC ISO string so it
            // goes through the same offset step as a supplied date.
            if (date == null) {
                DateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                isoFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = isoFormatter.format(new Date());
            }

            date= TimeZoneHelpers.applyTimeZoneOffset(timeZoneId, date);

        }

        if (bundle.getString("minDate") != null) {
            if (timeZoneId != null) {
                minDateTime = new DateTime(TimeZoneHelpers.applyTimeZoneOffset(timeZoneId, bundle.getString("minDate")));
                Log.d(TAG, "Min Date: " + minDateTime);
            } else {
                minDateTime = new DateTime(bundle.getString("minDate"));
            }
            // DatePicker limits are set in epoch milliseconds.
            datePicker.setMinDate(minDateTime.getMillis());
        }

        if (bundle.getString("maxDate") != null) {
            if (timeZoneId != null) {
                maxDateTime = new DateTime(TimeZoneHelpers.applyTimeZoneOffset(timeZoneId, bundle.getString("maxDate")));
            } else {
                maxDateTime = new DateTime(bundle.getString("maxDate"));
            }
            datePicker.setMaxDate(maxDateTime.getMillis());
        }

        Log.d(TAG, "Date: " + date);
        Log.d(TAG, "Date offset: " + TimeZoneHelpers.applyTimeZoneOffset(timeZoneId, date));

        // A null date reaches this point only when no zone id was given, and Joda then uses the
        // current time.
        DateTime dateTime = new DateTime(date);

        // Joda months run 1–12 and DatePicker months are 0-based, hence the -1. For example, March
        // (3) becomes 2.
        datePicker.updateDate(dateTime.getYear(), dateTime.monthOfYear().get() - 1, dateTime.getDayOfMonth());

        if (!noTime) {
            timePicker.setCurrentHour(dateTime.getHourOfDay());
            timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
            view.findViewById(R.id.timePicker).setVisibility(View.VISIBLE);
        } else {
            // Zeroing the hidden time makes handleClick build a date at midnight.
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
            view.findViewById(R.id.timePicker).setVisibility(View.GONE);
        }
        return view;
    }

    @OnClick(R.id.setButton)
    void handleClick() {
        int id = getArguments().getInt("fragmentId");

        // The Calendar is in the device's default zone. c.set replaces year through minute and
        // keeps the current moment's seconds and milliseconds.
        Calendar c = Calendar.getInstance();
        int year = datePicker.getYear();
        // getMonth is already 0-based, as Calendar.set expects, so no adjustment is needed.
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        c.set(year, month, day, hour, minute);
        Date date = c.getTime();
        DateTime dateTime = new DateTime(date);

        // With noTime, the picked midnight is compared with the start of the minimum's day. For
        // example, a minimum of 14:30 on some day still accepts that same day, because midnight is
        // not before midnight.
        if ((minDateTime != null) && (dateTime.isBefore(noTime ? minDateTime.withTimeAtStartOfDay() : minDateTime))) {
            Toast.makeText(getActivity(), "Must be after start time.", Toast.LENGTH_SHORT).show();
        } else if ((maxDateTime != null) && (dateTime.isAfter(maxDateTime))) {
            Toast.makeText(getActivity(), "Must be before end time.", Toast.LENGTH_SHORT).show();
        } else {
            mCallback.onDateSet(id, date);

            // Bounds are cleared after a successful pick; a new onCreateView reloads them from the
            // arguments.
            maxDateTime = null;
            minDateTime = null;

            dismiss();
        }
    }
}
