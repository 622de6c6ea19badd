/*
 * Holds a marker as the server sends it. Its status comes from the first event that is not Close,
 * and falls back to the stored code.
 */
package com.britetro.narwhal.data.model.marker

import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus

open class MarkerBean(
    var id: String? = "",
    val name: String? = "",
    var longitude: Double? = 0.0,
    var latitude: Double? = 0.0,
    var status: Int? = -1, // 0-待清理，1-已完成，6-等待中
    var pollutant_depth: Double? = 0.0,
    val create_time: String? = "",  // 创建时间
    val creator_id: String? = "",
    val events: ArrayList<EventBean>? = null
) {
    /**
     * A null creator_id never matches, even when userId is null.
     */
    fun isCreator(userId: String?): Boolean = creator_id?.let { it == userId } ?: false
    fun currentEvent(): EventBean? = events?.find { it.currentStatus() != MarkerEventStatus.Close }
    /**
     * Codes 0, 1 and 6 map to Uncleaned, Finished and PreCall. A null or any other code, such as
     * the default -1, maps to New.
     */
    fun currentStatus(): MarkerEventStatus = currentEvent()?.currentStatus() ?: when (status) {
        0 -> MarkerEventStatus.Uncleaned
        1 -> MarkerEventStatus.Finished
        6 -> MarkerEventStatus.PreCall
        else -> MarkerEventStatus.New
    }
    fun rawStatus(): Int = status ?: -1
}
