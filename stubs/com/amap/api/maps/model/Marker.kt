// Stand-in for AMap's map SDK: a marker on the map, drawn by MapView as its icon.
package com.amap.api.maps.model

import android.os.Handler
import android.os.Looper
import com.amap.api.maps.AMap
import com.amap.api.maps.model.animation.Animation

class Marker internal constructor(private val map: AMap, options: MarkerOptions) {
    var position: LatLng = options.position ?: LatLng(0.0, 0.0)
    var title: String? = null
    var `object`: Any? = null
    var icon: BitmapDescriptor? = options.icon
        private set
    internal val anchorV = options.anchorV
    private var animation: Animation? = null
    private var animationListener: Animation.AnimationListener? = null

    fun setIcon(descriptor: BitmapDescriptor?) {
        icon = descriptor
        map.invalidate()
    }

    fun setAnimation(animation: Animation) {
        this.animation = animation
    }

    fun setAnimationListener(listener: Animation.AnimationListener) {
        animationListener = listener
    }

    /**
     * In this stub the icon never moves: the listener gets its start at once and its end after the
     * duration, while AMap's marker plays the animation.
     */
    fun startAnimation() {
        val listener = animationListener
        listener?.onAnimationStart()
        Handler(Looper.getMainLooper()).postDelayed({ listener?.onAnimationEnd() }, animation?.duration ?: 0)
    }

    fun remove() = map.remove(this)
}
