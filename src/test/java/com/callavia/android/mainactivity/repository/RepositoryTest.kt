/*
 * Runs each repository against a local NewsService through a real Volley queue. Every test fills
 * the service's content map, calls a suspending repository method inside runBlocking, and compares
 * the result. A HurlStack rewrite sends requests for the news.example host to the local server, so
 * the repositories keep their own URLs. JUnit builds a fresh instance for each test, so every test
 * gets its own server, queue and state, which stop tears down.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.ClientError
import com.android.volley.ParseError
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.Timeout
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import stubs.NewsService

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RepositoryTest {
    /**
     * A continuation that is never resumed would block runBlocking forever; this rule fails such a
     * test after 30 seconds instead.
     */
    @get:Rule
    val timeout: Timeout = Timeout.seconds(30)

    private val service = NewsService()
    private val queue = Volley.newRequestQueue(
        RuntimeEnvironment.getApplication(),
        HurlStack { url -> url.replace("https://news.example", service.url) },
    )
    private val main = MainRepositoryImpl(queue)
    private val notifications = NotificationRepositoryImpl(queue)
    private val weather = WeatherRepositoryImpl(queue)

    @After
    fun stop() {
        queue.stop()
        service.close()
    }

    @Test
    fun profileSendsNoVersionForZeroAndTheVersionOtherwise() = runBlocking {
        service.content["profile/YOUR_PROFILE_ID/1"] = """{"version":1}"""
        service.content["profile/YOUR_PROFILE_ID/2"] = """{"version":2}"""
        assertEquals("""{"version":2}""", main.getProfile(0))
        assertEquals("""{"version":1}""", main.getProfile(1))
    }

    @Test
    fun siteConfigComesFromTheSitePath() = runBlocking {
        service.content["/site/index.json"] = """{"main":true}"""
        service.content["/site/sections/index.json"] = """{"sections":[]}"""
        assertEquals("""{"main":true}""", main.getMainConfig("site"))
        assertEquals("""{"sections":[]}""", main.getSectionsConfig("site"))
    }

    @Test
    fun configSuffixContainingHttpIsAFullUrl() = runBlocking {
        service.content["/other/index.json"] = """{"other":true}"""
        service.content["/other/sections/index.json"] = """{"otherSections":true}"""
        assertEquals("""{"other":true}""", main.getMainConfig("${service.url}/other"))
        assertEquals("""{"otherSections":true}""", main.getSectionsConfig("${service.url}/other"))
    }

    @Test
    fun sectionFeedComesAsServed() = runBlocking {
        service.content["/site/news/feed.json"] = """{"items":[1,2]}"""
        assertEquals("""{"items":[1,2]}""", main.getSectionFeed("https://news.example/site/news/feed.json"))
    }

    @Test
    fun liveVideoScheduleIsParsed() = runBlocking {
        service.content["/site/live.json"] =
            """[{"title":"Morning","start":"08:00","end":"09:00"},{"title":"Evening","start":"18:00","end":"19:00"}]"""
        assertEquals(
            listOf(LiveSchedule("Morning", "08:00", "09:00"), LiveSchedule("Evening", "18:00", "19:00")),
            main.getLiveVideoSchedule("https://news.example/site/live.json"),
        )
    }

    @Test
    fun recentMarkersAreThoseOfTheToken() = runBlocking {
        // The token holds a space, which must survive query encoding and the stub's decoding to
        // match this key.
        service.content["markers/auth 1"] = """[{"id":"v1","position":30},{"id":"v2","position":0}]"""
        assertEquals(listOf(Marker("v1", 30), Marker("v2", 0)), main.getRecentMarkers("auth 1"))
    }

    @Test
    fun pushTokenIsRegisteredAndUpdated() = runBlocking {
        // Register stores an empty set under old and answers true; update then moves that set to
        // new.
        assertTrue(notifications.registerFirebaseToken("old"))
        assertTrue(notifications.updateFirebaseToken("old", "new"))
    }

    @Test
    fun topicsAreSubscribedAndUnsubscribed() = runBlocking {
        // Subscribe succeeds only for ids listed under topics, and only after the token is
        // registered.
        service.content["topics"] = """{"local":"Local news","sports":"Sports","weather":"Weather"}"""
        notifications.registerFirebaseToken("token")
        assertTrue(notifications.subscribe("token", "local"))
        assertTrue(notifications.subscribe("token", "sports"))
        assertTrue(notifications.subscribe("token", "weather"))
        assertTrue(notifications.unsubscribe("token", "weather"))
        // The results are compared as sets because the stub keeps subscriptions in a HashSet,
        // whose order is not fixed.
        assertEquals(
            setOf(NotificationTopic("local", "Local news"), NotificationTopic("sports", "Sports")),
            notifications.getSubscribedTopics("token").toSet(),
        )
    }

    @Test
    fun forecastsAreThoseOfTheZipcode() = runBlocking {
        service.content["forecast/12345/hourly"] =
            """[{"time":"10:00","temperature":20,"conditions":"Sunny"},{"time":"11:00","temperature":21,"conditions":"Cloudy"}]"""
        // Eight days are stored but seven are expected, so the repository must request period 7;
        // the stub serves only the first period entries.
        service.content["forecast/12345/daily"] = (1..8).joinToString(",", "[", "]") {
            """{"date":"day $it","high":${20 + it},"low":$it,"conditions":"Rain"}"""
        }
        assertEquals(
            listOf(HourlyWeather("10:00", 20, "Sunny"), HourlyWeather("11:00", 21, "Cloudy")),
            weather.getHourlyWeather("12345"),
        )
        assertEquals((1..7).map { DailyWeather("day $it", 20 + it, it, "Rain") }, weather.getDailyWeather("12345"))
    }

    @Test
    fun failedRequestsThrow() = runBlocking {
        service.content["/site/broken.json"] = "<html>not json</html>"
        // A missing path gets a 404 from the stub, which Volley reports as a ClientError. The HTML
        // body fails strict Gson parsing and becomes a ParseError.
        assertTrue(runCatching { main.getSectionFeed("https://news.example/site/missing.json") }.exceptionOrNull() is ClientError)
        assertTrue(runCatching { main.getLiveVideoSchedule("https://news.example/site/broken.json") }.exceptionOrNull() is ParseError)
    }
}
