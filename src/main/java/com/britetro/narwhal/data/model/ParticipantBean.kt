/*
 * Participant record whose fields, including id and the timestamps, are all nullable.
 */
package com.britetro.narwhal.data.model

data class ParticipantBean(
    val create_time: String?,
    val id: Int?,
    val name: String?,
    val phone_number: String?,
    val update_time: String?
)
