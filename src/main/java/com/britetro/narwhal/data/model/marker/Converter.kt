/*
 * Converts marker beans into other shapes: a flat event list, the upload payload, and copies with
 * a forced PreCall or Uncleaned status.
 */
package com.britetro.narwhal.data.model.marker

import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus

fun convertToEventList(from: List<MarkerBean>?): List<EventBean> {
    val result = arrayListOf<EventBean>()
    from?.let {
        for (p in it) {
            // Markers with null events are skipped, and a null input list gives an empty result.
            p.events?.forEach { e -> result.add(e) } ?: continue
        }
    }
    return result
}

fun convertToData(from: MarkerBean): MarkerData = MarkerData(from.id, from.name, from.longitude, from.latitude,
    from.rawStatus(), from.pollutant_depth)

/**
 * Builds a new bean keeping identity, position, depth and creator; create time and events fall
 * back to defaults.
 */
fun upgradeMarkerToPreCall(from: MarkerBean): MarkerBean = MarkerBean(from.id, from.name, from.longitude, from.latitude, MarkerEventStatus.PreCall.toInt(), from.pollutant_depth, creator_id = from.creator_id)

/**
 * Unlike upgradeMarkerToPreCall, this does not carry depth over, so it takes the default 0.0.
 */
fun downgradeMarkerToUncleaned(from: MarkerBean): MarkerBean = MarkerBean(from.id, from.name, from.longitude, from.latitude, MarkerEventStatus.Uncleaned.toInt(), creator_id = from.creator_id)
