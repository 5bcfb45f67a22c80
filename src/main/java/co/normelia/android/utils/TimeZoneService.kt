package co.normelia.android.utils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shared client for the Google Maps host; JSON is parsed with Gson.
 */
val tzRetrofit: Retrofit = Retrofit.Builder()
    .baseUrl("https://maps.googleapis.com/")
    .addConverterFactory(GsonConverterFactory.create())
    .build()
