/*
 * Holds an event id and a user id; callers that omit user_id get "1".
 */
package com.britetro.narwhal.data.model.event

data class ApplyBean(
  val event_id: String,
  val user_id: String = "1"
)
