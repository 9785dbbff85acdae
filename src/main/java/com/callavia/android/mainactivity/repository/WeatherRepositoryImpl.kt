/*
 * Fetches hourly and daily weather forecasts for a zip code from one forecast endpoint. Each
 * method suspends, queues a VolleyGetRequest on the injected RequestQueue and resumes with the
 * typed list delivered to its Response.Listener. Neither method keeps state between calls.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
): WeatherRepository {

    /**
     * The hourly and daily calls share this prefix and the /weather/forecast path appended to it.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<List<HourlyWeather>> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse("$baseUrl/weather/forecast").buildUpon()
            // The type value chooses the forecast kind, and the zip code is percent-encoded by
            // appendQueryParameter, so it is sent exactly as given.
            uriPattern.appendQueryParameter("type", "hourly")
            uriPattern.appendQueryParameter("period", "48")
            uriPattern.appendQueryParameter("zipcode", zipcode)
            val uri = uriPattern.build()

            val forecastHourlyRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(forecastHourlyRequest)
        }
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<List<DailyWeather>> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse("$baseUrl/weather/forecast").buildUpon()
            // Only the daily request sends a vendor parameter, and otherwise its query differs
            // from the hourly one just in type and period.
            uriPattern.appendQueryParameter("vendor", "noaa")
            uriPattern.appendQueryParameter("type", "daily")
            uriPattern.appendQueryParameter("period", "7")
            uriPattern.appendQueryParameter("zipcode", zipcode)
            val uri = uriPattern.build()

            val forecastDailyRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(forecastDailyRequest)
        }
    }
}
