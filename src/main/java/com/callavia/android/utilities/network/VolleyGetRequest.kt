/*
 * Turns a Volley GET into a coroutine result. Callers build it through the reified invoke, which
 * captures the full generic type, and then enqueue it. parseNetworkResponse decodes the body on
 * Volley's worker thread, and deliverResponse passes the value to the listener.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.Strictness
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A GET for [uri] whose answer is handed to [listener] as a [T]: the body as it came for String,
 * else the body parsed as JSON into [type]. Any failure resumes [continuation] with the error, so
 * the continuation is resumed once: by the listener on success, by this request on failure.
 */
class VolleyGetRequest<T>(
    uri: Uri,
    continuation: Continuation<T>,
    private val listener: Response.Listener<T>,
    private val type: Type,
) : Request<T>(Method.GET, uri.toString(), Response.ErrorListener { continuation.resumeWithException(it) }) {

    init {
        // A cached answer may be delivered twice (stale, then refreshed); a continuation takes one.
        setShouldCache(false)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // The charset comes from the Content-Type header, and is UTF-8 when none is given.
            val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
            @Suppress("UNCHECKED_CAST")
            val result = if (type == String::class.java) body as T else gson.fromJson<T>(body, type)
            // Gson yields null for an empty body or a literal null, so that case also becomes a
            // ParseError. No cache entry is needed because caching is off.
            Response.success(result ?: throw JsonParseException("empty body"), null)
        } catch (e: JsonParseException) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    companion object {
        /**
         * Strict mode rejects non-standard JSON, such as comments or unquoted names, instead of
         * accepting it.
         */
        private val gson: Gson = GsonBuilder().setStrictness(Strictness.STRICT).create()

        /**
         * The anonymous TypeToken subclass keeps the generic arguments, so T = List<Marker> parses
         * into Marker objects rather than maps.
         */
        inline operator fun <reified T> invoke(
            uri: Uri,
            continuation: Continuation<T>,
            listener: Response.Listener<T>,
        ) = VolleyGetRequest(uri, continuation, listener, object : TypeToken<T>() {}.type)
    }
}
