// Stand-in for AMap's map SDK: the points, width and colour of a line.
package com.amap.api.maps.model

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var width = 10f
    internal var color = 0xFF000000.toInt()

    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }
    fun width(w: Float) = apply { width = w }
    fun color(c: Int) = apply { color = c }
}
