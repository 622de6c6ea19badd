// Stand-in for AMap's location SDK (a location device): one fix, or the error that stopped it.
// Error codes as the real SDK gives them: 0 success, 12 no location permission, 13 no fix.
package com.amap.api.location

class AMapLocation(val errorCode: Int, val latitude: Double = 0.0, val longitude: Double = 0.0)

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}
