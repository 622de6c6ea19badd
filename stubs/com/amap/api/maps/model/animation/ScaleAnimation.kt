// Stand-in for AMap's map SDK: a scale animation, run as a plain delay.
package com.amap.api.maps.model.animation

class ScaleAnimation(val fromX: Float, val toX: Float, val fromY: Float, val toY: Float) : Animation()
