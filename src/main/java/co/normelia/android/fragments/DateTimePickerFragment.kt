/*
 * A date-and-time picker dialog. On save it reads the year, month, day, hour and minute from both
 * pickers and builds a Date in the fragment's time zone. A Date before the optional minimum is
 * refused with a toast; otherwise it goes to dateListener and the dialog closes.
 */
package co.normelia.android.fragments

import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast
import co.normelia.android.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class DateTimePickerFragment : BaseDatePickerFragment() {

    override fun save() {
        // The fields are read in this zone, so the same picker values give different instants in
        // different zones.
        val cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        val year: Int = getView()!!.findViewById<DatePicker>(R.id.datePicker).getYear()
        val month: Int = getView()!!.findViewById<DatePicker>(R.id.datePicker).getMonth()
        val day: Int = getView()!!.findViewById<DatePicker>(R.id.datePicker).getDayOfMonth()
        val hour: Int = getView()!!.findViewById<TimePicker>(R.id.timePicker).getCurrentHour()
        val minute: Int = getView()!!.findViewById<TimePicker>(R.id.timePicker).getCurrentMinute()
        // This five-field set keeps the seconds and milliseconds from the moment the Calendar was
        // created.
        cal.set(year, month, day, hour, minute)

        val time: Date = cal.getTime()
        val minDate: Date? = getMinDate()
        if (minDate != null && time.before(minDate)) {
            Toast.makeText(getActivity(), "Must be after start time.", Toast.LENGTH_SHORT).show()
            return
        }

        dateListener.onDateSet(fragmentId, time)
        dismiss()
    }

    companion object {
        fun newInstance(fragmentId: Int, timezoneId: String, date: Date?, minDate: Date?): DateTimePickerFragment {
            val fragment = DateTimePickerFragment()
            fragment.setArguments(buildArguments(fragmentId, timezoneId, date, minDate))
            return fragment
        }
    }
}
