/*
 * Chooses the layout resource for a marker's info window from the marker's current status, with
 * one fixed layout per status.
 */
package com.britetro.narwhal.modules.map.view

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus

object InfoWindow {
    fun getRes(data: MarkerBean): Int {
        return when(data.currentStatus()){
            // PreCall returns 0 rather than a layout id, so callers must test for zero before
            // inflating.
            MarkerEventStatus.PreCall -> 0
            MarkerEventStatus.Calling -> R.layout.view_activity_marker_calling
            MarkerEventStatus.InProcessing -> R.layout.view_activity_marker_doing
            MarkerEventStatus.Full -> R.layout.view_activity_marker_full
            MarkerEventStatus.Close -> R.layout.view_activity_marker_done
            MarkerEventStatus.New -> R.layout.view_activity_marker_add
            MarkerEventStatus.Uncleaned -> R.layout.view_activity_marker_dirty
            MarkerEventStatus.Finished -> R.layout.view_activity_marker_clean
        }
    }
}
