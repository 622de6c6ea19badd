// Stand-in for AMap's map SDK: a plain View that holds one AMap and draws its lines and its
// markers' icons over a sea-blue ground; a tap goes to the map.
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val map = AMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotSize = 24f

    init {
        BitmapDescriptorFactory.context = context.applicationContext
        isClickable = true
    }

    /**
     * These lifecycle calls do nothing in this stub, while AMap's MapView needs them to create,
     * pause and free its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onSaveInstanceState(outState: Bundle) {}

    internal fun iconBounds(marker: Marker): RectF {
        val (x, y) = map.toScreen(marker.position)
        val w = marker.icon?.bitmap?.width?.toFloat() ?: dotSize
        val h = marker.icon?.bitmap?.height?.toFloat() ?: dotSize
        val top = y - h * marker.anchorV
        return RectF(x - w / 2, top, x + w / 2, top + h)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0x2B, 0x6C, 0x9E))
        paint.style = Paint.Style.STROKE
        for (line in map.polylines) {
            paint.color = line.options.color
            paint.strokeWidth = line.options.width
            line.points.zipWithNext { a, b ->
                val (x1, y1) = map.toScreen(a)
                val (x2, y2) = map.toScreen(b)
                canvas.drawLine(x1, y1, x2, y2, paint)
            }
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        for (marker in map.markers) {
            val bounds = iconBounds(marker)
            val bitmap = marker.icon?.bitmap
            if (bitmap != null) canvas.drawBitmap(bitmap, null, bounds, null) else canvas.drawOval(bounds, paint)
        }
    }

    /**
     * Every finger lift counts as a tap here, so a drag never pans or zooms the map as AMap's map
     * does.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            map.tap(event.x, event.y)
        }
        return true
    }
}
