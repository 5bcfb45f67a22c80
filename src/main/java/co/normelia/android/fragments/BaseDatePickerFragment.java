package co.normelia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.normelia.android.R;
import co.normelia.android.pojos.DateListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A dialog with a date picker and a time picker, both shown in the gate's time zone. Subclasses
 * hide the picker they don't need and decide in save() what goes back to the host activity, which
 * is the DateListener, with the id given to buildArguments.
 */
public abstract class BaseDatePickerFragment extends DialogFragment {
    private DateListener dateListener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    protected static Bundle buildArguments(int fragmentId, String timezoneId, Date date, Date minDate) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", fragmentId);
        args.putString("timezone_id", timezoneId);
        args.putSerializable("date", date);
        args.putSerializable("min_date", minDate);
        return args;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        dateListener = (DateListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_time_picker, container, false);
        datePicker = view.findViewById(R.id.datePicker);
        timePicker = view.findViewById(R.id.timePicker);
        Calendar calendar = initialCalendar();
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        view.findViewById(R.id.setButton).setOnClickListener(v -> save());
        return view;
    }

    /**
     * Hands the picked value to the listener, or keeps the dialog open when it is not allowed.
     */
    protected abstract void save();

    public int getFragmentId() {
        return requireArguments().getInt("fragment_id");
    }

    public String getTimeZoneId() {
        return requireArguments().getString("timezone_id");
    }

    @Nullable
    public Date getMinDate() {
        return (Date) requireArguments().getSerializable("min_date");
    }

    public DateListener getDateListener() {
        return dateListener;
    }

    /**
     * The picked day, at the time of day of the date the dialog was opened with.
     */
    public Date getDate() {
        Calendar calendar = initialCalendar();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * The date the dialog was opened with, at the picked hour and minute.
     */
    public Date getTime() {
        Calendar calendar = initialCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        return calendar.getTime();
    }

    private Calendar initialCalendar() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZoneId()));
        Date date = (Date) requireArguments().getSerializable("date");
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }
}
