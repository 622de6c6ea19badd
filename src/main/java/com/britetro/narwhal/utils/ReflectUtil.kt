/*
 * Scales an AMap BitmapDescriptor to fit a target box. It does this by calling the class's hidden
 * constructor through reflection.
 */
package com.britetro.narwhal.utils

import android.graphics.Bitmap
import com.amap.api.maps.model.BitmapDescriptor
import kotlin.math.min

object ReflectUtil {

    fun resizeBitmapDescriptor(bd: BitmapDescriptor, width: Int, height: Int): BitmapDescriptor {
        if (bd.bitmap == null || bd.width == 0 || bd.height == 0)
            return bd
        try {
            val clazz = BitmapDescriptor::class.java
            val constructor = clazz.getDeclaredConstructor(Bitmap::class.java, Int::class.java, Int::class.java, String::class.java)
            constructor.isAccessible = true
            // It keeps the aspect ratio; for example 100x50 into 40x40 gives factor min(0.4, 0.8)
            // = 0.4, which makes 40x20.
            val factor = min(width.toFloat() / bd.width, height.toFloat() / bd.height)
            val scaled = Bitmap.createScaledBitmap(bd.bitmap, (bd.width * factor).toInt(), (bd.height * factor).toInt(), true)
            // The id is reused for the new descriptor. Any reflection or scaling failure falls
            // through and returns the original bd.
            return constructor.newInstance(scaled, scaled.width, scaled.height, bd.id)
        } catch (e: Exception) {
        }
        return bd
    }

}
