/*
 * Tracks an allowance of four Wi-Fi scans per 120-second window, keeping each attempt time through
 * PrefManager. Callers record scans, ask how many remain and how long until the oldest recent
 * attempt leaves the window, and removeOldAttempts prunes expired times. The stored list is wiped
 * once no recorded time is still inside the window.
 */
package co.normelia.android.common

import android.util.Log

class WifiScanHelper {
    companion object {
        private val TAG = WifiScanHelper::class.java.simpleName
        const val SYSTEM_WIFI_SCAN_LIMIT = 4
        const val SCAN_PERIOD = 120_000L
    }

    init {
        // Clear map if necessary
        clearMapIfNeeded()
    }

    private fun getWifiScanAttemptsTime(): List<Long> = PrefManager.getAttemptsList()

    fun saveAttemptTime() {
        val now = System.currentTimeMillis()
        Log.d(TAG, "saveAttemptTime: $now")
        PrefManager.saveAttemptTime(now)
    }

    fun getAvailableScanAttemptsCount(): Int {
        var availableAttempts = SYSTEM_WIFI_SCAN_LIMIT
        getWifiScanAttemptsTime().forEach {
            // Each time still inside the window costs one attempt, so the count can fall below
            // zero if more than four recent times are stored.
            if (!isAttemptAvailable(it)) availableAttempts--
        }
        clearMapIfNeeded(availableAttempts)
        return availableAttempts
    }

    fun removeOldAttempts() {
        val actualScanTimeList = getWifiScanAttemptsTime().filter {
            System.currentTimeMillis() - SCAN_PERIOD < it
        }
        Log.d(TAG, "removeOldAttempts: actual scan times count: ${actualScanTimeList.size}")

        PrefManager.saveAttemptsList(actualScanTimeList)
    }

    fun getTimeToAdditionalScan(): Long {
        val recentAttempts = getWifiScanAttemptsTime().filter { it + SCAN_PERIOD > System.currentTimeMillis() }
        val minValue = recentAttempts.minOrNull() ?: 0L
        // Example: the oldest recent attempt 30000 ms ago gives 120000 - 30000 = 90000 ms; with no
        // recent attempts the result is negative.
        return minValue + SCAN_PERIOD - System.currentTimeMillis()
    }

    private fun isAttemptAvailable(attemptTime: Long): Boolean {
        return System.currentTimeMillis() - attemptTime > SCAN_PERIOD
    }

    private fun clearMapIfNeeded(availableAttempts: Int? = null) {
        // Called from init with no count, this goes through getAvailableScanAttemptsCount, which
        // passes its count back in, so the recursion stops after one level.
        val attemptsCount = availableAttempts ?: getAvailableScanAttemptsCount()
        if (attemptsCount >= SYSTEM_WIFI_SCAN_LIMIT) {
            PrefManager.clearList()
        }
    }
}
