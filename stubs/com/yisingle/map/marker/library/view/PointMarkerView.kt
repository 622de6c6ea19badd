// Stand-in for the yisingle map-marker helper: a point marker, made through its Builder.
package com.yisingle.map.marker.library.view

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.yisingle.map.marker.library.marker.BaseMarkerView

/**
 * Builder gathers a position, defaulting to (0, 0), and an icon, defaulting to null, then create()
 * passes them to the marker view.
 */
class PointMarkerView<T : Any> private constructor(context: Context, map: AMap, position: LatLng, icon: BitmapDescriptor?) :
    BaseMarkerView<T>(context, map, position, icon) {

    class Builder<T : Any>(private val context: Context, private val map: AMap) {
        private var position = LatLng(0.0, 0.0)
        private var icon: BitmapDescriptor? = null

        fun setPosition(latLng: LatLng) = apply { position = latLng }
        fun setIcon(descriptor: BitmapDescriptor?) = apply { icon = descriptor }
        fun create() = PointMarkerView<T>(context, map, position, icon)
    }
}
