/*
 * Shifts ISO timestamps between the phone's time zone and a gate's time zone by the difference of
 * their offsets from GMT. Both conversions parse and reformat with the same pattern and default
 * locale, compute offsets at the parsed instant, and return null when the input is null or
 * unparseable. applyTimeZoneOffset subtracts the phone-minus-gate delta and removeTimeZoneOffset
 * adds it, so each undoes the other for the same zone pair.
 */
package co.normelia.android.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneHelpers {

    private static final String TAG = "TIMEZONE_HELPER";

    public static final String isoWithSecondsFormatString = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * String in, String out
     *
     * @param isoTimeStamp (yyyy-MM-dd'T'HH:mm:ss'Z')
     */
    public static String applyTimeZoneOffset(String gateTimeZone, String isoTimeStamp) {


        String formattedTime = null;

        if (isoTimeStamp != null) {

            // These offsets use the current moment and only feed the log lines; the delta is
            // recomputed below at the parsed instant.
            int phoneOffset = getTimeZoneOffset(TimeZone.getDefault().getID());

            int gateOffset = getTimeZoneOffset(gateTimeZone);

            int delta = phoneOffset - gateOffset;

            Log.d(TAG, "isoTimeStamp: " + isoTimeStamp);
            Log.d(TAG, "Phone offset: " + phoneOffset);
            Log.d(TAG, "Gate offset: " + gateOffset);
            Log.d(TAG, "Delta: " + delta);


            Date date = null;
            DateFormat df = new SimpleDateFormat(isoWithSecondsFormatString,
                    Locale.getDefault());
            try {
                // The 'Z' is a literal, so the text is read as wall-clock time in the phone's
                // default zone, and the same formatter writes it back, keeping the shift purely in
                // wall-clock terms.
                date = df.parse(isoTimeStamp);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            if (date != null) {
                // Example: phone at UTC+2 (7,200,000 ms) and gate at UTC-5 (-18,000,000 ms) give a
                // delta of 25,200,000 ms, so 12:00:00 becomes 05:00:00.
                delta = getTimeZoneOffset(TimeZone.getDefault().getID(), date.getTime())
                        - getTimeZoneOffset(gateTimeZone, date.getTime());
                long deltaTimeStamp = date.getTime() - delta;

                formattedTime = df.format(new Date(deltaTimeStamp));
            }
        }

        return formattedTime;
    }


    /**
     * String in, String out
     *
     * @param isoTimeStamp (yyyy-MM-dd'T'HH:mm:ss'Z')
     */
    public static String removeTimeZoneOffset(String gateTimeZone, String isoTimeStamp) {


        String formattedTime = null;

        if (isoTimeStamp != null) {

            int phoneOffset = getTimeZoneOffset(TimeZone.getDefault().getID());

            int gateOffset = getTimeZoneOffset(gateTimeZone);

            int delta = phoneOffset - gateOffset;

            Log.d(TAG, "Phone offset: " + phoneOffset);
            Log.d(TAG, "Gate offset: " + gateOffset);
            Log.d(TAG, "Delta: " + delta);


            Date date = null;
            DateFormat df = new SimpleDateFormat(isoWithSecondsFormatString, Locale.getDefault());
            try {
                date = df.parse(isoTimeStamp);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            if (date != null) {
                delta = getTimeZoneOffset(TimeZone.getDefault().getID(), date.getTime())
                        - getTimeZoneOffset(gateTimeZone, date.getTime());
                // Adding the same delta reverses applyTimeZoneOffset: with the +2 and -5 pair
                // above, 05:00:00 returns to 12:00:00.
                long deltaTimeStamp = date.getTime() + delta;

                formattedTime = df.format(new Date(deltaTimeStamp));
            }
        }

        return formattedTime;
    }

    /**
     * Returns the zone's offset from GMT in milliseconds, daylight saving included; an
     * unrecognised ID resolves to GMT, giving zero.
     */
    public static int getTimeZoneOffset(String timeZone) {


        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone),
                Locale.getDefault());
        TimeZone timeZoneToCheck = calendar.getTimeZone();

        // The offset uses the present moment.
        long msFromEpochGmt = new Date().getTime();

        return timeZoneToCheck.getOffset(msFromEpochGmt);

    }

    /**
     * Offset in milliseconds from GMT at the given instant, with daylight saving included.
     */
    private static int getTimeZoneOffset(String timeZone, long msFromEpochGmt) {
        return TimeZone.getTimeZone(timeZone).getOffset(msFromEpochGmt);
    }
}
