/*
 * Stand-in for the news site's web service (https://news.example), for the tests only: an HTTP
 * server on a free 127.0.0.1 port that answers from the entries that whoever starts it puts in
 * [NewsService.content], and from what earlier notification requests changed. Keys of content:
 * - a site path, such as "/site/index.json": the body served at that path;
 * - "profile/<id>/<version>": the app profile; without a version the newest is served;
 * - "markers/<authtoken>": the recent video markers for that token;
 * - "forecast/<zipcode>/<type>": a JSON array, of which the first `period` entries are served;
 * - "topics": a JSON object of topic id to topic name.
 * What it doesn't hold is answered with HTTP 404.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class NewsService : AutoCloseable {
    val content = HashMap<String, String>()
    private val subscriptions = HashMap<String, MutableSet<String>>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val body = answer(exchange.requestURI.path, query)
            val bytes = (body ?: "not found").toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun answer(path: String, query: Map<String, String>): String? = when (path) {
        "$API/app/profile" -> profileKey(query["id"], query["version"])?.let { content[it] }
        "$API/video/get_recent_markers" -> content["markers/${query["authtoken"]}"]
        "$API/weather/forecast" -> content["forecast/${query["zipcode"]}/${query["type"]}"]?.let { forecast ->
            gson.toJson(JsonParser.parseString(forecast).asJsonArray.take(query["period"]!!.toInt()))
        }
        "$API/app/notification" -> notification(query)
        else -> content[path]
    }

    private fun profileKey(id: String?, version: String?): String? {
        if (version != null) return "profile/$id/$version"
        return content.keys.filter { it.startsWith("profile/$id/") }.maxByOrNull { it.substringAfterLast("/").toInt() }
    }

    private fun notification(query: Map<String, String>): String? {
        val token = query["token"].orEmpty()
        val topics = gson.fromJson(content["topics"] ?: "{}", Map::class.java)
        val done = when (query["action"]) {
            "register" -> subscriptions.putIfAbsent(token, HashSet()) == null
            "token_refresh" -> subscriptions.remove(query["old_token"])?.let { subscriptions[query["new_token"]!!] = it } != null
            "subscribe" -> query["topic"] in topics && subscriptions[token]?.add(query["topic"]!!) == true
            "unsubscribe" -> subscriptions[token]?.remove(query["topic"]) == true
            "topics" -> return subscriptions[token]?.let { ids -> gson.toJson(ids.map { mapOf("id" to it, "name" to topics[it]) }) }
            else -> return null
        }
        return done.toString()
    }

    override fun close() = server.stop(0)

    private companion object {
        const val API = "/tncms/webservice/v1"
    }
}
