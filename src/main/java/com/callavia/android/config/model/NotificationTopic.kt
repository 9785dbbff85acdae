/*
 * A notification topic, with its id and its name; subscription calls refer to it by id.
 */
package com.callavia.android.config.model

data class NotificationTopic(val id: String, val name: String)
