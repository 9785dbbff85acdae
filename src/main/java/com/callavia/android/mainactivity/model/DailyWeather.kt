/*
 * One day of forecast: a date string, integer high and low, and conditions text.
 */
package com.callavia.android.mainactivity.model

data class DailyWeather(val date: String, val high: Int, val low: Int, val conditions: String)
