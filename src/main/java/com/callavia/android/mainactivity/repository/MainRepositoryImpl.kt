/*
 * Wraps Volley GET requests for the app profile, the main and sections configuration, recent video
 * markers, the live video schedule and section feeds as suspend functions. Each method builds a
 * Uri and pairs it with a Response.Listener that resumes the coroutine with the typed response. It
 * passes both the listener and the continuation to VolleyGetRequest, then adds the request to the
 * injected RequestQueue. The caller stays suspended until the continuation is resumed. Because
 * suspendCoroutine is not cancellable, cancelling the caller leaves the queued request in place.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
) : MainRepository {

    /**
     * Shared prefix for the profile and recent-markers endpoints only; the config, sections,
     * schedule and feed URLs are built without it.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int): String {
        // A continuation may be resumed only once, and a second resume throws
        // IllegalStateException, so only one path may complete each call.
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse("$baseUrl/app/profile").buildUpon()
            uriPattern.appendQueryParameter("id", "YOUR_PROFILE_ID")
            // Zero means no specific version, so the parameter is left out; for 3 the query gains
            // version=3 after the id.
            if (versionSelected != 0) {
                uriPattern.appendQueryParameter("version", versionSelected.toString())
            }
            val uri = uriPattern.build()

            val versionedProfileRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(versionedProfileRequest)
        }
    }

    override suspend fun getMainConfig(suffix: String): String {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String> { response ->
                continuation.resume(response)
            }

            // A suffix containing "http" is treated as a full URL; otherwise it is relative to the site host
            val uriPattern = Uri.parse(
                "${ if (!suffix.contains("http") )"https://news.example/" else "" }$suffix/index.json"
            ).buildUpon()
            val uri = uriPattern.build()

            val moduleConfigRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(moduleConfigRequest)
        }
    }

    override suspend fun getSectionsConfig(suffix: String): String {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String> { response ->
                continuation.resume(response)
            }

            // A suffix containing "http" is treated as a full URL; otherwise it is relative to the site host
            val uriPattern = Uri.parse(
                "${ if (!suffix.contains("http") )"https://news.example/" else "" }$suffix/sections/index.json"
            ).buildUpon()
            val uri = uriPattern.build()

            val sectionsConfigRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(sectionsConfigRequest)
        }
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<List<Marker>> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse(
                "$baseUrl/video/get_recent_markers"
            ).buildUpon()
            // appendQueryParameter percent-encodes the token, so characters such as + or / reach
            // the server as data rather than URL syntax.
            uriPattern.appendQueryParameter("authtoken", authToken)
            val uri = uriPattern.build()

            val recentMarkersRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(recentMarkersRequest)
        }
    }

    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<List<LiveSchedule>> { response ->
                continuation.resume(response)
            }

            // The caller supplies the complete URL, which is parsed and rebuilt without adding any
            // path or query parameters.
            val uriPattern = Uri.parse(
                url
            ).buildUpon()
            val uri = uriPattern.build()

            val liveVideoScheduleRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(liveVideoScheduleRequest)
        }
    }

    override suspend fun getSectionFeed(url: String): String {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String> { response ->
                continuation.resume(response)
            }

            // This works like getLiveVideoSchedule, except the listener expects a String, so the
            // feed body is returned unparsed to the caller.
            val uriPattern = Uri.parse(
                url
            ).buildUpon()
            val uri = uriPattern.build()

            val sectionFeedRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(sectionFeedRequest)
        }
    }
}
