// Stand-in for AMap's map SDK: a line drawn on the map.
package com.amap.api.maps.model

import com.amap.api.maps.AMap

class Polyline internal constructor(private val map: AMap, val options: PolylineOptions) {
    val points: List<LatLng> get() = options.points

    fun remove() = map.remove(this)
}
