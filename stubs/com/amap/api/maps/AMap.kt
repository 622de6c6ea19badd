// Stand-in for AMap's map SDK (its engine is native code that cannot run here). It keeps the
// camera, the markers and the lines; MapView draws them, and turns a tap into a point around the
// camera target, which goes to the marker under it or else to the map.
package com.amap.api.maps

import android.os.Handler
import android.os.Looper
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import kotlin.math.pow

class AMap internal constructor(private val view: MapView) {
    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 4f, 0f, 0f)
        private set
    var isMyLocationEnabled = false
    var mapType = MAP_TYPE_NORMAL
    var myLocationStyle: MyLocationStyle? = null
    val uiSettings = UiSettings()
    internal val markers = ArrayList<Marker>()
    internal val polylines = ArrayList<Polyline>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    /** The move is reported after it is made, on the main thread, as the real map does. */
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        invalidate()
        handler.post {
            cameraChangeListener?.onCameraChange(cameraPosition)
            cameraChangeListener?.onCameraChangeFinish(cameraPosition)
        }
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also {
        markers.add(it)
        invalidate()
    }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options).also {
        polylines.add(it)
        invalidate()
    }

    internal fun remove(item: Any) {
        markers.remove(item)
        polylines.remove(item)
        invalidate()
    }

    internal fun invalidate() = view.invalidate()

    /** Degrees per pixel at the camera's zoom: the world is 256 pixels wide at zoom 0. */
    private fun degreesPerPixel() = 360.0 / (256.0 * 2.0.pow(cameraPosition.zoom.toDouble()))

    internal fun toScreen(latLng: LatLng): Pair<Float, Float> {
        val d = degreesPerPixel()
        val target = cameraPosition.target
        return Pair(
            (view.width / 2.0 + (latLng.longitude - target.longitude) / d).toFloat(),
            (view.height / 2.0 - (latLng.latitude - target.latitude) / d).toFloat()
        )
    }

    internal fun fromScreen(x: Float, y: Float): LatLng {
        val d = degreesPerPixel()
        val target = cameraPosition.target
        return LatLng(target.latitude - (y - view.height / 2.0) * d, target.longitude + (x - view.width / 2.0) * d)
    }

    /** The topmost marker whose icon covers the tap gets it; else the map does. */
    internal fun tap(x: Float, y: Float) {
        val hit = markers.lastOrNull { view.iconBounds(it).contains(x, y) }
        if (hit != null) {
            markerClickListener?.onMarkerClick(hit)
        } else {
            mapClickListener?.onMapClick(fromScreen(x, y))
        }
    }
}
