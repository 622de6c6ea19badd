/*
 * Holds one event's fields, each with a default, and works out display values from them. The
 * status code can be changed only through changeToFull, and currentStatus turns it into a
 * MarkerEventStatus. countDown compares event_start_time with the current clock, using the private
 * millisecond constants for days and hours.
 */
package com.britetro.narwhal.data.model.event

import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.utils.FormatUtil
import java.util.Date

/**
 * @Description: 活动数据
 */
data class EventBean(val id: String? = "",
                     val event_name: String? = "",
                     val marker_id: String? = "",
                     val mark_detail: MarkerBean? = null,
                     val event_start_time: String? = "",
                     val event_end_time: String? = "",
                     val creator_tel: String? = "",
                     val creator_name: String? = "",
                     val creator_id: String? = "",
                     val event_max_people: Int? = 0,
                     val event_current_people: Int? = 0,
                     val event_fee_type: Int? = 0,
                     val event_budget: Int? = 0,
                     val event_diving_permit_type: Int? = 0,
                     val event_equip_type: Int? = 0,
                     val event_remark: String? = "",
                     private var event_status: Int? = -1,
                     val is_apply: Boolean? = false,
                     val event_participants: ArrayList<String>? = null
) {

    /**
     * One hour is 3,600,000 ms; a day is 86,400,000 ms, which still fits in an Int.
     */
    private val hourMills = 1000 * 60 * 60

    private val dayMills = hourMills * 24

    /**
     * A null creator_id always gives false, even when userId is also null.
     */
    fun isCreator(userId: String?): Boolean = creator_id != null && creator_id == userId

    /**
     * Only this local copy changes; status code 3 maps to Full in currentStatus.
     */
    fun changeToFull() {
        this.event_status = 3
    }

    /**
     * Any code outside 2 to 5, including the default of -1, is reported as Calling.
     */
    fun currentStatus(): MarkerEventStatus {
        return when(this.event_status){
            2 -> MarkerEventStatus.Calling
            3 -> MarkerEventStatus.Full
            4 -> MarkerEventStatus.InProcessing
            5 -> MarkerEventStatus.Close
            else -> MarkerEventStatus.Calling
        }
    }

    /**
     * 距离活动开始的倒计时（天、时）
     */
    fun countDown(): String {
        val now = Date()
        // This is Long milliseconds until the start, and it turns negative once the start time has
        // passed.
        val sub = FormatUtil.parseDate(event_start_time?:"").time - now.time
        // For sub = 90,000,000 ms, the days are 90,000,000/86,400,000 = 1 and the remaining
        // 3,600,000 ms is 1 hour, giving 1天1时; truncating division makes both parts negative or
        // zero after the start.
        return "" + sub/dayMills + "天" + sub%dayMills/hourMills + "时"
    }
}
