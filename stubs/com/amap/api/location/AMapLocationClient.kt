// Stand-in for AMap's location SDK (a location device): answers from Android's LocationManager,
// the device's last known fix, with error 12 when location permission is missing.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    /**
     * This stub answers once with the device's last known fix and ignores the option, while AMap's
     * client keeps locating until stopped unless once-location is set.
     */
    fun startLocation() {
        val result = locate()
        Handler(Looper.getMainLooper()).post { listener?.onLocationChanged(result) }
    }

    private fun locate(): AMapLocation {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return AMapLocation(12)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return AMapLocation(13)
        return AMapLocation(0, fix.latitude, fix.longitude)
    }
}
