package co.normelia.android.utils

import co.normelia.android.models.TimeZone
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Google Time Zone API: the time zone at "latitude,longitude" on a date given in seconds.
 */
interface TimeZoneService {
    @GET("maps/api/timezone/json")
    fun getFromUrl(@Query("location") location: String, @Query("timestamp") timestamp: Long, @Query("key") key: String): Call<TimeZone>
}

/**
 * System property with the base URL (such as http://127.0.0.1:8080) of a stand-in for the Google
 * Maps host; when set, tzRetrofit talks to it instead.
 */
const val GOOGLE_URL_PROPERTY = "normelia.google.url"

/**
 * Shared client for the Google Maps host; JSON is parsed with Gson.
 */
val tzRetrofit: Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty(GOOGLE_URL_PROPERTY)?.trimEnd('/')?.plus("/") ?: "https://maps.googleapis.com/")
    .addConverterFactory(GsonConverterFactory.create())
    .build()
