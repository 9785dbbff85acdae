/*
 * One hour of forecast: a time string, an integer temperature and conditions text.
 */
package com.callavia.android.mainactivity.model

data class HourlyWeather(val time: String, val temperature: Int, val conditions: String)
