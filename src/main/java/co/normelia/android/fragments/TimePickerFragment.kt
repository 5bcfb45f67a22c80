/*
 * A time-only picker dialog. It hides the date picker once the view exists. On save it passes the
 * base class's time to dateListener with no minimum check, then closes.
 */
package co.normelia.android.fragments

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import co.normelia.android.R
import java.util.Date

class TimePickerFragment : BaseDatePickerFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val datePicker = getView()!!.findViewById<DatePicker>(R.id.datePicker)
        datePicker.visibility = View.GONE
    }

    override fun save() {
        dateListener.onDateSet(fragmentId, time)
        dismiss()
    }

    companion object {
        fun newInstance(fragmentId: Int, timezoneId: String, date: Date?): TimePickerFragment {
            val fragment = TimePickerFragment()
            // The minimum is always null here, which matches save checking none.
            fragment.setArguments(buildArguments(fragmentId, timezoneId, date, null))
            return fragment
        }
    }
}
