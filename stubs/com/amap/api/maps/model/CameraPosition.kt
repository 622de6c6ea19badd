// Stand-in for AMap's map SDK: where the camera looks, at which zoom.
package com.amap.api.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)
