// Stand-in for the yisingle map-marker helper: one AMap marker with its data and an info window
// drawn above it from a layout.
package com.yisingle.map.marker.library.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.yisingle.map.marker.library.viewholder.MapInfoWindowViewHolder

open class BaseMarkerView<T : Any>(
    protected val context: Context,
    protected val map: AMap,
    protected val position: LatLng,
    protected val icon: BitmapDescriptor?
) {
    abstract class BaseInfoWindowView<T>(val layoutId: Int, val data: T) {
        abstract fun bindData(viewHolder: MapInfoWindowViewHolder, data: T?)
    }

    lateinit var infoData: T
    private var marker: Marker? = null
    private var infoWindowMarker: Marker? = null
    private var infoWindowView: BaseInfoWindowView<T>? = null

    /** The marker's object is this view, as the map hands it back on a tap. */
    val `object`: Any? get() = marker?.`object`

    val isShowInfoWindow: Boolean get() = infoWindowMarker != null

    fun bindInfoWindowView(view: BaseInfoWindowView<T>) {
        infoWindowView = view
    }

    fun addToMap() {
        marker = map.addMarker(MarkerOptions().position(position).icon(icon)).also { it.`object` = this }
    }

    fun removeFromMap() {
        hideInfoWindow()
        marker?.remove()
        marker = null
    }

    /** The info window is a marker of its own above this one, carrying the window's data. */
    fun showInfoWindow() {
        val window = infoWindowView ?: return
        if (window.layoutId == 0 || isShowInfoWindow) return
        val view = LayoutInflater.from(context).inflate(window.layoutId, null)
        window.bindData(MapInfoWindowViewHolder(view), window.data)
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val iconHeight = icon?.height ?: 0
        val anchorV = 1f + (iconHeight / 2f) / bitmap.height
        infoWindowMarker = map.addMarker(
            MarkerOptions().position(position).anchor(0.5f, anchorV).icon(BitmapDescriptor(bitmap, "info_window"))
        ).also { it.`object` = window.data }
    }

    fun hideInfoWindow() {
        infoWindowMarker?.remove()
        infoWindowMarker = null
    }
}
