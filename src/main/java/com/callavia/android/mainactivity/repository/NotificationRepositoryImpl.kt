/*
 * Handles push-notification registration against one endpoint, where the action query parameter
 * selects the operation: register, token_refresh, topics, subscribe or unsubscribe. Each method
 * suspends the caller and builds its query on the shared baseUrl. It then queues a
 * VolleyGetRequest on the injected RequestQueue and resumes with the value its Response.Listener
 * receives. Most calls return a Boolean, but topic lookup returns a list of NotificationTopic.
 * updateFirebaseToken sends the old and new token together, and subscribe and unsubscribe identify
 * the device by token and the topic by id.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
) : NotificationRepository {

    /**
     * Every action is a query on this single path, so only the action value and its companion
     * parameters tell the requests apart.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<Boolean> { response ->
                continuation.resume(response)
            }

            // Parameters are appended in call order, giving ?action=register&token=…&profile=…,
            // and each value is percent-encoded by appendQueryParameter.
            val uriPattern = Uri.parse(baseUrl).buildUpon()
            uriPattern.appendQueryParameter("action", "register")
            uriPattern.appendQueryParameter("token", token)
            uriPattern.appendQueryParameter("profile", "YOUR_PROFILE_ID")
            val uri = uriPattern.build()

            val registerTokenRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(registerTokenRequest)
        }
    }

    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<Boolean> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse(baseUrl).buildUpon()
            // The previous token and its replacement go in one request under separate parameter
            // names, so swapping the arguments would send them reversed.
            uriPattern.appendQueryParameter("action", "token_refresh")
            uriPattern.appendQueryParameter("old_token", oldToken)
            uriPattern.appendQueryParameter("new_token", newToken)
            uriPattern.appendQueryParameter("profile", "YOUR_PROFILE_ID")
            val uri = uriPattern.build()

            val updateTokenRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(updateTokenRequest)
        }
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<List<NotificationTopic>> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse(baseUrl).buildUpon()
            uriPattern.appendQueryParameter("action", "topics")
            uriPattern.appendQueryParameter("token", token)
            // A millisecond clock value, so two calls at different instants produce different
            // URLs; this is the only notification request that carries one.
            val timestamp = System.currentTimeMillis()
            uriPattern.appendQueryParameter("timestamp", timestamp.toString())
            uriPattern.appendQueryParameter("profile", "YOUR_PROFILE_ID")
            val uri = uriPattern.build()

            val getSubscribedTopicsRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(getSubscribedTopicsRequest)
        }
    }

    override suspend fun subscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<Boolean> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse(baseUrl).buildUpon()
            // subscribe and unsubscribe build identical queries apart from the action value, so a
            // change to one parameter name must be made in both.
            uriPattern.appendQueryParameter("action", "subscribe")
            uriPattern.appendQueryParameter("token", token)
            uriPattern.appendQueryParameter("topic", topicId)
            uriPattern.appendQueryParameter("profile", "YOUR_PROFILE_ID")
            val uri = uriPattern.build()

            val subscribeRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(subscribeRequest)
        }
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = Response.Listener<Boolean> { response ->
                continuation.resume(response)
            }

            val uriPattern = Uri.parse(baseUrl).buildUpon()
            // The listener delivers the Boolean response straight to the caller, so whatever the
            // request reports is returned unchanged.
            uriPattern.appendQueryParameter("action", "unsubscribe")
            uriPattern.appendQueryParameter("token", token)
            uriPattern.appendQueryParameter("topic", topicId)
            uriPattern.appendQueryParameter("profile", "YOUR_PROFILE_ID")
            val uri = uriPattern.build()

            val unsubscribeRequest = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(unsubscribeRequest)
        }
    }
}
