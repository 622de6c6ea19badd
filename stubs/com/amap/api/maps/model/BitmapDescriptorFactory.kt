// Stand-in for AMap's map SDK: decodes icons from the app's resources. MapView hands it the
// context, as the real SDK takes it when the map is created.
package com.amap.api.maps.model

import android.content.Context
import android.graphics.BitmapFactory

object BitmapDescriptorFactory {
    internal lateinit var context: Context

    fun fromResource(resId: Int): BitmapDescriptor =
        BitmapDescriptor(BitmapFactory.decodeResource(context.resources, resId), "res_$resId")
}
