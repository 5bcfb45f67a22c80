/*
 * Persists scan attempt timestamps in private shared preferences as one Gson-encoded JSON array;
 * callers append, replace or drop the whole list, and every write goes through apply.
 */
package co.normelia.android.common

import android.content.Context
import android.content.SharedPreferences
import co.normelia.android.NormeLiaApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PrefManager {

    private const val PREF_NAME = "normelia.common.PrefManager"
    private const val KEY_ATTEMPTS_MAP = "attempts_list"

    private val preferences: SharedPreferences by lazy {
        NormeLiaApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private val gson by lazy { Gson() }

    /**
     * Read-modify-write: the whole stored list is decoded, the new time appended and the full list
     * encoded again.
     */
    fun saveAttemptTime(time: Long) {
        getAttemptsList().toMutableList().apply {
            add(time)
            saveAttemptsList(this)
        }
    }

    fun getAttemptsList(): List<Long> {
        val json = preferences.getString(KEY_ATTEMPTS_MAP, null)
        val type = object : TypeToken<List<Long?>>() {}.type
        // With no stored string the JSON is null, Gson returns null and an empty list is returned.
        return gson.fromJson(json, type) ?: emptyList()
    }

    fun clearList() {
        preferences
            .edit()
            .putString(KEY_ATTEMPTS_MAP, null)
            .apply()
    }

    fun saveAttemptsList(list: List<Long>) {
        preferences
            .edit()
            .putString(KEY_ATTEMPTS_MAP, gson.toJson(list))
            .apply()
    }
}
