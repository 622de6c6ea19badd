// Stand-in for AMap's map SDK (a renderer that cannot run here): a point in degrees.
package com.amap.api.maps.model

data class LatLng(val latitude: Double, val longitude: Double) {
    constructor(latitude: Float, longitude: Float) : this(latitude.toDouble(), longitude.toDouble())
}
