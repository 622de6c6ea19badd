// Stand-in for AMap's map SDK: an icon bitmap. The private constructor is the one that
// ReflectUtil calls to resize an icon.
package com.amap.api.maps.model

import android.graphics.Bitmap

class BitmapDescriptor private constructor(val bitmap: Bitmap?, val width: Int, val height: Int, val id: String) {
    internal constructor(bitmap: Bitmap?, id: String) : this(bitmap, bitmap?.width ?: 0, bitmap?.height ?: 0, id)
}
