/*
 * Converts server timestamps like yyyy-MM-dd'T'HH:mm:ss'Z', read as UTC, into dates and display
 * text for a given time-zone ID. Every method goes through parseUtcDate and then formats or
 * compares the instant in the caller's zone. The formatters are static and shared. Each method
 * sets its formatter's zone just before use, so a formatter keeps whatever zone the last caller
 * set.
 */
package co.normelia.android.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static final String BASE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String FULL_DAY_FORMAT = "MMMM d, yyyy";
    public static final String TIME_FORMAT = "h:mm aa";
    public static final String TIME_FORMAT_W_ZONE = "h:mm aa z";
    public static final String DAY_FORMAT = "MMM d";
    /**
     * The quoted 'Z' is a literal letter, not a zone pattern, so the parsed text carries no
     * offset, and the formatter's own zone decides how it is read.
     */
    public static SimpleDateFormat BASE_FORMATTER = new SimpleDateFormat(BASE_FORMAT, Locale.getDefault());
    private static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
    private static SimpleDateFormat TIME_W_ZONE_FORMATTER = new SimpleDateFormat(TIME_FORMAT_W_ZONE, Locale.getDefault());
    private static SimpleDateFormat DAY_FORMATTER = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
    private static SimpleDateFormat FULL_DAY_FORMATTER = new SimpleDateFormat(FULL_DAY_FORMAT, Locale.getDefault());

    public static final String TODAY = "Today";
    public static final String UTC = "UTC";
    public static final int TIMEOUT = 3000;

    private static final String TAG = TimeUtils.class.getSimpleName();

    public static String getDay(String date, String timeZone) {
        DAY_FORMATTER.setTimeZone(TimeZone.getTimeZone(timeZone));
        return DAY_FORMATTER.format(parseUtcDate(date));
    }
    public static String getFullDay(String date, String timeZone) {
        FULL_DAY_FORMATTER.setTimeZone(TimeZone.getTimeZone(timeZone));
        return FULL_DAY_FORMATTER.format(parseUtcDate(date));
    }
    public static String getTime(String date, String timeZone) {
        TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone(timeZone));

        // The whole result is lowercased, so 14:05 in the chosen zone prints as "2:05 pm".
        return TIME_FORMATTER.format(parseUtcDate(date)).toLowerCase();

    }
    public static String getTimeWithZone(String date, String timeZone) {
        TIME_W_ZONE_FORMATTER.setTimeZone(TimeZone.getTimeZone(timeZone));
        // Only the AM and PM markers are lowercased, so the zone abbreviation keeps its case, e.g.
        // "2:05 pm UTC".
        return TIME_W_ZONE_FORMATTER.format(parseUtcDate(date))
                .replace("AM", "am")
                .replace("PM", "pm");

    }

    public static boolean isSameDay(String dateOne, String dateTwo, String timeZone) {

        Calendar utcCalendarOne = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar utcCalendarTwo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));


        utcCalendarOne.setTime(parseUtcDate(dateOne));
        utcCalendarTwo.setTime(parseUtcDate(dateTwo));

        // Changing the zone keeps the instant but recomputes YEAR and DAY_OF_YEAR in that zone.
        // For example, 23:30Z and 00:30Z on consecutive UTC days fall on one local day in a zone
        // five hours behind UTC, so the result is true there.
        utcCalendarOne.setTimeZone(TimeZone.getTimeZone(timeZone));
        utcCalendarTwo.setTimeZone(TimeZone.getTimeZone(timeZone));

        return utcCalendarOne.get(Calendar.YEAR) == utcCalendarTwo.get(Calendar.YEAR) &&
                utcCalendarOne.get(Calendar.DAY_OF_YEAR) == utcCalendarTwo.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(String date, String timeZone) {
        Calendar utcCalendarOne = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        // Calendar.getInstance starts at the current time, so this second calendar stands for now.
        Calendar utcCalendarTwo = Calendar.getInstance(TimeZone.getTimeZone(UTC));


        utcCalendarOne.setTime(parseUtcDate(date));


        utcCalendarOne.setTimeZone(TimeZone.getTimeZone(timeZone));
        utcCalendarTwo.setTimeZone(TimeZone.getTimeZone(timeZone));

        return utcCalendarOne.get(Calendar.YEAR) == utcCalendarTwo.get(Calendar.YEAR) &&
                utcCalendarOne.get(Calendar.DAY_OF_YEAR) == utcCalendarTwo.get(Calendar.DAY_OF_YEAR);

    }

    public static Date parseDate(String date, String timeZone) {
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTime(parseUtcDate(date));
        // Setting the zone changes only the calendar's field view, so getTime returns the same
        // instant that parseUtcDate produced.
        utcCalendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        return utcCalendar.getTime();
    }

    public static Date parseUtcDate(String date) {
        // The zone is reset to UTC on every parse because dateToString may have left
        // BASE_FORMATTER in another zone.
        BASE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return BASE_FORMATTER.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, e.getLocalizedMessage());
            // An unparseable string gives the current time instead of an error, so isToday then
            // returns true and the format methods show the present moment.
            return new Date();
        }
    }

    public static String dateToString(Date date, String timeZone) {
        return dateToString(date, timeZone, BASE_FORMATTER);
    }

    public static String dateToString(Date date, String timeZone, SimpleDateFormat formatter) {
        // This changes the zone of the formatter passed in; for the two-argument overload that
        // formatter is the shared BASE_FORMATTER.
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        return formatter.format(date);
    }

}
