/*
 * A date-only picker dialog built on BaseDatePickerFragment. It hides the time picker once the
 * view exists. On save it rejects a date before the optional minimum with a toast; otherwise it
 * passes the date to dateListener under fragmentId and closes.
 */
package co.normelia.android.fragments

import android.os.Bundle
import android.view.View
import android.widget.TimePicker
import android.widget.Toast
import co.normelia.android.R
import java.util.Date

class DatePickerFragment : BaseDatePickerFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val timePicker = getView()!!.findViewById<TimePicker>(R.id.timePicker)
        timePicker.setVisibility(View.GONE)
    }

    override fun save() {
        val minDate = minDate
        // A null minDate means there is no lower bound. before() is strict, so a date equal to the
        // minimum is accepted.
        if (minDate != null && date.before(minDate)) {
            Toast.makeText(activity, "Must be after start time.", Toast.LENGTH_SHORT).show()
            return
        }

        dateListener.onDateSet(fragmentId, date)
        dismiss()
    }

    companion object {
        fun newInstance(fragmentId: Int, timezoneId: String, date: Date?, minDate: Date?): DatePickerFragment {
            val fragment = DatePickerFragment()
            fragment.setArguments(buildArguments(fragmentId, timezoneId, date, minDate))
            return fragment
        }
    }
}
