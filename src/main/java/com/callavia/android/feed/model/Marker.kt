/*
 * A marker, with its id and an integer position, as listed by getRecentMarkers.
 */
package com.callavia.android.feed.model

data class Marker(val id: String, val position: Int)
