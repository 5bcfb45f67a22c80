/*
 * Holds an editable tenant access schedule and converts it from and to a TenantEvent. It has three
 * modes: permanent, a single date range, or a weekly recurrence on chosen days with a daily time
 * window. The first constructor reads a server event, parsing UTC strings and the comma-separated
 * day list into daysMap, while the second starts out permanent. Callers then change fields and day
 * flags, and toServerEvent calls clean to drop fields of unused modes before it builds the event.
 * All calendar math uses the zone named by timezoneId.
 */
package co.normelia.android.models

import android.util.Log
import android.util.SparseBooleanArray
import co.normelia.android.utils.TimeUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * App representation of event model
 */
class TenantAccess {

    /**
     * If the new start is on or after a set end date while hasEndDate is true, the end moves to
     * one day after the new start, in the access's zone. For example, an end of 09:00 and a new
     * start of 10:00 on the same day give an end of 10:00 the next day. In the reading constructor
     * hasEndDate is still false when this runs, so no shift happens there.
     */
    var startDate: Date? = null
        set(startDate) {
            field = startDate
            if (this.endDate != null && startDate != null
                && this.endDate!!.time <= startDate.time && hasEndDate) {
                // to provide at least single day interval
                val cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
                cal.time = this.startDate
                cal.add(Calendar.DAY_OF_MONTH, 1)
                this.endDate = cal.time
            }
        }
    var isPermanent: Boolean = false
    var hasEndDate: Boolean = false

    var endDate: Date? = null

    /**
     * Turning weekly mode on fills daysMap with one false entry per day id when it is empty, so
     * positions line up with dayIds and dayNames.
     */
    var isWeeklyLimited: Boolean = false
        set(isWeeklyLimited) {
            if (isWeeklyLimited && daysMap.size() == 0) {
                initDays()
            }
            field = isWeeklyLimited
        }

    var startTime: Date? = null
    var endTime: Date? = null

    private val timezoneId: String

    /**
     * Day flags keyed by position in dayIds. days and getDaysShort read them by index, which
     * matches the key only while the keys run 0 to n-1 without gaps.
     */
    val daysMap = SparseBooleanArray(WEEK)
    private val dayIds: Array<String>
    private val dayNames: Array<String>

    /**
     * Joins the ids of enabled days with commas and no spaces, the byDay form that parseDays reads
     * back. It is empty when no day is on.
     */
    private val days: String
        get() {
            val daysSelected = StringBuilder()

            val size = daysMap.size()
            for (i in 0 until size) {
                if (daysMap.valueAt(i)) {
                    if (daysSelected.isNotEmpty()) {
                        daysSelected.append(",")
                    }
                    daysSelected.append(dayIds[i])
                }
            }

            return daysSelected.toString()
        }

    constructor(event: TenantEvent, timezoneId: String, dayIds: Array<String>,
                dayNames: Array<String>) {
        this.timezoneId = timezoneId
        this.dayIds = dayIds
        this.dayNames = dayNames

        // Convert event fields to variables in TenantAccess.
        if (event.startsAt != null) {
            this.startDate = TimeUtils.parseUtcDate(event.startsAt)
        }

        // Any recurrence with a non-null frequency counts as weekly here, whatever its value.
        this.isWeeklyLimited = event.recurrence != null && event.recurrence.frequency != null

        if (this.isWeeklyLimited) {
            parseDays(event.recurrence.byDay)
            // In weekly mode starts_at supplies both the first date and the daily start time,
            // ends_at supplies only the daily end time, and the recurrence's until becomes the end
            // date.
            this.startTime = this.startDate
            this.endTime = TimeUtils.parseUtcDate(event.endsAt)
            this.hasEndDate = event.recurrence?.until != null
            if (this.hasEndDate) {
                setEndDate(event.recurrence.until)
            }
        } else {
            // Without a recurrence, the event is later marked permanent only when it has no end
            // and its start is missing or already past. A future start with no end stays
            // date-limited.
            this.hasEndDate = event.endsAt != null
            if (this.hasEndDate)
                this.endDate = TimeUtils.parseUtcDate(event.endsAt)
        }

        // Check if event is permanent.
        this.isPermanent = (!this.hasEndDate && (this.startDate == null
            || startDate!!.before(Date()))) && !isWeeklyLimited
    }

    /**
     * Creates an empty access in permanent mode. The isWeeklyLimited setter leaves daysMap empty
     * because the flag is false.
     */
    constructor(timezoneId: String, dayIds: Array<String>, dayNames: Array<String>) {
        this.timezoneId = timezoneId
        this.dayIds = dayIds
        this.dayNames = dayNames
        this.isPermanent = true // Default is 'permanent access'
        this.hasEndDate = false
        this.isWeeklyLimited = false
    }

    /**
     * Same walk as days, but joins display names with a comma and a space.
     */
    fun getDaysShort(): String {
        val daysSelectedShort = StringBuilder()

        val size = daysMap.size()
        for (i in 0 until size) {
            if (daysMap.valueAt(i)) {
                if (daysSelectedShort.isNotEmpty()) {
                    daysSelectedShort.append(",")
                    daysSelectedShort.append(" ")
                }
                daysSelectedShort.append(dayNames[i])
            }
        }

        return daysSelectedShort.toString()
    }

    /**
     * The result depends on the mode after clean. Permanent sends a starts_at of now and no
     * recurrence. Date-limited sends starts_at and, when an end exists, ends_at plus a recurrence
     * with no frequency. Weekly sends the first window's start and end plus the byDay list.
     */
    fun toServerEvent(): TenantEvent {
        // Make sure we don't save dates we shouldn't (e.g. end_date for time access)
        clean()

        // Convert local object to server event
        val event = TenantEvent()

        if (this.isPermanent) {
            event.startsAt = TimeUtils.dateToString(Date(), "UTC")
            event.endsAt = null
            event.recurrence = null
        } else if (!this.isWeeklyLimited) {
            // date limited event.
            event.startsAt = TimeUtils.dateToString(this.startDate, "UTC")
            if (this.hasEndDate && this.endDate != null) {
                event.recurrence = Recurrence()
                event.recurrence.frequency = null
                event.endsAt = TimeUtils.dateToString(this.endDate, "UTC")
            } else {
                // A date range with no end is saved without a recurrence, and this object itself
                // switches to permanent mode.
                this.isPermanent = true
                event.recurrence = null
            }
        } else {
            // weekly limited event.
            event.recurrence = Recurrence()
            event.recurrence.byDay = this.days
            // starts_at joins the start date with startTime's clock. ends_at joins the same date
            // with endTime's clock, one day later when the start clock is later, so a 22:00 to
            // 06:00 window ends at 06:00 on the next day.
            event.recurrence.frequency = FREQUENCY_WEEKLY

            // Get starts_at.
            event.startsAt = TimeUtils.dateToString(getDatePlusTime(startDate!!, startTime!!, false), "UTC")

            // Get ends_at.
            event.endsAt = TimeUtils.dateToString(
                getDatePlusTime(startDate!!, endTime!!, getDatePlusTime(startDate!!, startTime!!, false) > getDatePlusTime(startDate!!, endTime!!, false)),
                "UTC"
            )

            // Get repeat interval.
            if (this.hasEndDate && this.endDate != null) {
                // until is the end date's midnight in the access's zone, naming the last day
                // without a clock time.
                event.recurrence.until = TimeUtils.dateToString(getMidnight(endDate!!), "UTC")
            } else {
                event.recurrence.until = null
            }

        }

        // Relies on toString to show every field, including the day arrays.
        Log.d(TAG, "Converted from accessEvent $this to tenantEvent $event")

        return event
    }

    /**
     * Drops fields the current mode ignores so they are not sent. A permanent access loses all
     * dates, times and day flags, and other modes lose only the end date or the weekly fields they
     * don't use.
     */
    private fun clean() {
        // Reset all field which aren't related to current selected type.
        if (this.isPermanent) {
            this.startDate = null
            this.hasEndDate = false
            this.endDate = null
            this.isWeeklyLimited = false
            this.startTime = null
            this.endTime = null
            daysMap.clear()

        } else {
            if (!this.hasEndDate) {
                this.endDate = null
            }
            if (!isWeeklyLimited) {
                daysMap.clear()
                this.startTime = null
                this.endTime = null
            }
        }
    }

    /**
     * Adds one false flag per day id, with keys 0 to n-1.
     */
    private fun initDays() {
        for (i in 0 until dayIds.size) {
            daysMap.append(i, false)
        }
    }

    /**
     * True when at least one day flag is on.
     */
    fun hasDays(): Boolean {
        return days.isNotEmpty()
    }

    /**
     * Copies the hour, minute and AM/PM of time onto date in the access's zone, adding a day first
     * for an overnight end. Seconds and milliseconds stay as they are in date. For example, date
     * at 09:15:30 and time 18:40 give 18:40:30 on that date.
     */
    private fun getDatePlusTime(date: Date, time: Date, isOvernight: Boolean): Date {
        val c = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
        c.time = date
        if (isOvernight) // if overnight - add 1 day to end date
            c.add(Calendar.DAY_OF_MONTH, 1)

        val tmp = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
        tmp.time = time
        c[Calendar.HOUR] = tmp.get(Calendar.HOUR)
        c[Calendar.MINUTE] = tmp.get(Calendar.MINUTE)
        c[Calendar.AM_PM] = tmp.get(Calendar.AM_PM)

        return c.time
    }

    /**
     * Parses the until string and moves the end date back one day in the access's zone when
     * startTime is later than endTime. The constructor sets startTime and endTime before calling
     * this, which the comparison needs.
     */
    private fun setEndDate(dateString: String) {
        endDate = TimeUtils.parseUtcDate(dateString)
        if (startTime != null && startTime!!.compareTo(endTime) > 0) {
            val cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
            cal.time = endDate
            cal.add(Calendar.DAY_OF_MONTH, -1)
            endDate = cal.time
        }
    }

    /**
     * Zeroes the clock fields in the access's zone, giving the start of that local day.
     */
    private fun getMidnight(date: Date): Date {
        val c = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
        c.time = date
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c.time
    }

    /**
     * Marks each day id true when it appears in the comma-split list; tokens must match exactly,
     * with no trimming. This runs after the isWeeklyLimited setter has added false entries, and
     * appending to an existing key replaces its value.
     */
    private fun parseDays(daysString: String) {
        val daysList = daysString.split(",")

        for (i in 0 until dayIds.size) {
            daysMap.append(i, daysList.contains(dayIds[i]))
        }
    }

    /**
     * Sets the flag for a day position, where pos is an index into dayIds.
     */
    fun enableDay(pos: Int) {
        daysMap.put(pos, true)
    }

    fun disableDay(pos: Int) {
        daysMap.put(pos, false)
    }

    /**
     * True when start and end fall on the same year and day of year in the access's zone. Both
     * dates must be set.
     */
    fun isOneDay(): Boolean {
        val timeZone = TimeZone.getTimeZone(timezoneId)
        val startCal = Calendar.getInstance(timeZone)
        val endCal = Calendar.getInstance(timeZone)
        startCal.time = startDate
        endCal.time = endDate
        return startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR)
    }

    fun initStartDate() {
        this.startDate = Date()
    }

    /**
     * Sets the end to this moment plus one day in the zone. It assigns endDate directly, so the
     * start setter's check is not involved.
     */
    fun initEndDate() {
        val tomorrow = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
        tomorrow.add(Calendar.DATE, 1)
        this.endDate = tomorrow.time
    }

    /**
     * Acts only when both times are empty: the start becomes now and the end one hour later, for
     * example 14:20 and 15:20.
     */
    fun initTime() {
        if (startTime == null && endTime == null) {
            val startTimePlus1 = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
            startTime = startTimePlus1.time

            startTimePlus1.add(Calendar.HOUR, 1)
            endTime = startTimePlus1.time
        }
    }

    /**
     * Tells whether any enabled day falls within start..end, treating position i as
     * Calendar.DAY_OF_WEEK minus one, so position 0 is Sunday. With no end date the range is open
     * and the answer is true. With an end but no enabled day the answer is false.
     */
    fun includesDays(): Boolean {
        if (!hasEndDate) {
            return true
        }

        // Create a set of the days that need to be checking
        val daysToCheck = HashSet<Int>()

        val size = daysMap.size()
        for (i in 0 until size) {
            if (daysMap.valueAt(i)) {
                daysToCheck.add(i)
            }
        }

        if (daysToCheck.isEmpty()) {
            return false
        }

        val startCal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
        val endCal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
        startCal.time = startDate
        endCal.time = endDate

        var startDay = startCal.get(Calendar.DAY_OF_WEEK) - 1
        val endDay = endCal.get(Calendar.DAY_OF_WEEK) - 1

        // The same weekday on different dates means the span is at least a week, so any enabled
        // day matches. Within a single day, only that weekday counts.
        if (endDay == startDay) {
            return if (isOneDay()) daysToCheck.contains(startDay) else true
        } else if (endDay > startDay) {

            // Validate number of days between start date to end date is less than a week
            if (getDaysBetween(startCal, endCal) >= WEEK) {
                // A span of seven or more whole days covers every weekday, and at least one day is
                // enabled here.
                return daysToCheck.isNotEmpty()
            }

            // Check if the days between start and end
            for (i in startDay..endDay) {
                if (daysToCheck.contains(i)) {
                    return true
                }
            }
            return false
        } else {
            // Validate number of days between start date to end date is less than a week
            if (getDaysBetween(startCal, endCal) >= WEEK) {
                return daysToCheck.isNotEmpty()
            }

            // Check if the days between start and end
            for (i in 0..endDay) {
                // The range wraps past Saturday, so it checks 0..endDay and then startDay..6. For
                // example, Friday to Tuesday checks 0, 1, 2, 5 and 6.
                if (daysToCheck.contains(i)) {
                    return true
                }
            }

            for (i in startDay..WEEK - 1) {
                if (daysToCheck.contains(i)) {
                    return true
                }
            }

            return false
        }
    }

    /**
     * Gives the absolute difference in whole days, truncated. A gap of 6 days 23 hours gives 6, so
     * such a span still goes through the weekday check.
     */
    private fun getDaysBetween(firstCal: Calendar, secondCal: Calendar): Long {
        val diff = Math.abs(firstCal.timeInMillis - secondCal.timeInMillis)
        return TimeUnit.MILLISECONDS.toDays(diff)
    }

    override fun toString(): String {
        return "TenantAccess(isPermanent=$isPermanent, startDate=$startDate, hasEndDate=$hasEndDate, endDate=$endDate, isWeeklyLimited=$isWeeklyLimited, startTime=$startTime, endTime=$endTime, timezoneId='$timezoneId', daysMap=$daysMap, dayIds=${dayIds.contentToString()}, dayNames=${dayNames.contentToString()})"
    }

    companion object {
        private val TAG = TenantAccess::class.java.simpleName
        /**
         * Days in a week. It is also daysMap's initial capacity and the span length that covers
         * every weekday.
         */
        private const val WEEK = 7
        private const val FREQUENCY_WEEKLY = "weekly"
    }
}
