/*
 * Callback for a chosen date, tagged with the requesting fragment's id.
 */
package co.normelia.android.pojos

import java.util.Date

interface DateListener {
    fun onDateSet(fragmentId: Int, date: Date)
}
