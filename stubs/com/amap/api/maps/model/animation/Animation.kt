// Stand-in for AMap's map SDK: a marker animation; only its duration and end are kept.
package com.amap.api.maps.model.animation

abstract class Animation {
    var duration: Long = 0

    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }
}
