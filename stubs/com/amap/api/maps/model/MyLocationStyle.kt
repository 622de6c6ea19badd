// Stand-in for AMap's map SDK: how the device's own position is shown (kept, not drawn).
package com.amap.api.maps.model

class MyLocationStyle {
    companion object {
        const val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    }

    var interval = 0L
    var type = 0
    var icon: BitmapDescriptor? = null

    fun interval(millis: Long) = apply { interval = millis }
    fun myLocationType(t: Int) = apply { type = t }
    fun myLocationIcon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}
