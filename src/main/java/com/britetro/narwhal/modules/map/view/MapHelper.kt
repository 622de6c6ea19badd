/*
 * Wraps the AMap map and location SDKs for the map screen: privacy consent, the location
 * permission request, and the initial camera and location setup. It also covers drawing distance
 * markers and lines. preparePermission must run before launch, and init must run before relocate,
 * because both rely on lateinit fields. After permission is granted, the result callback calls
 * relocate. A successful fix saves the coordinates and moves the camera. A location error code of
 * 12 calls launch to ask for permissions again.
 */
package com.britetro.narwhal.modules.map.view

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.services.core.ServiceSettings
import com.britetro.narwhal.R
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.ThreadUtil
import com.britetro.narwhal.utils.ToastUtil

object MapHelper {
    private val TAG = "MapHelper"
    /**
     * Shared zoom level: init resets it to 4, and the location callback raises it to 10 when a fix
     * arrives.
     */
    private var zoom = 4f
    /**
     * Set only by init; calling relocate before init throws UninitializedPropertyAccessException.
     */
    private lateinit var locationClient: AMapLocationClient

    private var requestTimes = 0
    /**
     * Set only by preparePermission; calling launch before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var launcher: ActivityResultLauncher<Array<String>>

    /**
     * Passes true for the notice-shown, notice-contained and agreed flags unconditionally, with no
     * user choice read here.
     */
    fun updatePrivacy(activity: AppCompatActivity) {
        ServiceSettings.updatePrivacyShow(activity, true, true)
        ServiceSettings.updatePrivacyAgree(activity, true)
    }

    /**
     * All four permissions are requested together by launch, and the result callback checks each
     * of them again.
     */
    val permissionsList: List<String> = mutableListOf<String>(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE
    )

    fun preparePermission(
        activity: AppCompatActivity,
        onRequest: (isSuc: Boolean) -> Unit
    ) {
        // Under the Activity Result API this registration must happen before the activity reaches
        // STARTED.
        launcher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions: Map<String, Boolean> ->
            requestTimes++
            if (permissions.isEmpty() || permissions.values.find { !it } != null) {
                onRequest(false)
                // One toast is shown for each permission that is still denied and has no rationale
                // to show, so up to four toasts can appear.
                permissionsList.forEach() {
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            it
                        ) == PackageManager.PERMISSION_DENIED
                        //如果拒绝了，并且勾选了不在询问那么shouldShowRequestPermissionRationale返回false
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            it
                        )
                    ) {
                        ToastUtil.show("未授予定位权限", activity)
                    }
                }
            } else {
                onRequest(true)
                // The one-second delay defers startLocation; it requires init to have already
                // created locationClient.
                ThreadUtil.runOnUIThread({ relocate() }, 1000)
            }
        }
    }

    fun launch() {
        launcher.launch(permissionsList.toTypedArray())
    }

    fun init(
        markerView: MarkerView,
        onClickListener: AMap.OnMarkerClickListener,
        onCameraListener: AMap.OnCameraChangeListener
    ) {
        val map = markerView.map
        zoom = 4f
        // The camera starts at the last saved coordinates, with zoom 4, tilt 0 and bearing 30.
        map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(SPUtil.getLat(), SPUtil.getLng()),
                    zoom,
                    0f,
                    30f
                )
            )
        )

        //显示我的位置
        map.isMyLocationEnabled = true
        //配置地图类型
        map.mapType = AMap.MAP_TYPE_SATELLITE
        val myLocationStyle = with(MyLocationStyle()) {
            //每2秒定位一次
            interval(2000)
            // The blue dot rotates with the device heading without recentering the camera.
            myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
            //蓝点图标
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_current))
        }
        map.myLocationStyle = myLocationStyle

        //隐藏定位按钮
        map.uiSettings?.let {
            it.isMyLocationButtonEnabled = false
            it.isZoomControlsEnabled = false
        }
        map.setOnMarkerClickListener(onClickListener)
        map.setOnCameraChangeListener(onCameraListener)

        // Only error codes 0 and 12 are handled; every other code is silently ignored.
        locationClient = with(AMapLocationClient(markerView.activity)) {
            //验证权限
            setLocationListener {
                when (it.errorCode) {
                    0 -> {
                        // Saved as floats, so the next init starts from this fix at reduced
                        // precision.
                        SPUtil.saveLatLng(it.latitude.toFloat(), it.longitude.toFloat())
                        zoom = 10f
                        map.moveCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition(
                                    LatLng(it.latitude, it.longitude),
                                    zoom,
                                    0f,
                                    30f
                                )
                            )
                        )
                    }
                    12 -> {
                        launch()
                    }
                }
            }
            this
        }
        val option = AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            isNeedAddress = true
            // With one-shot mode each startLocation yields a single fix, so relocate must be
            // called again for any later camera move.
            isOnceLocation = true
            isMockEnable = false
        }
        locationClient.setLocationOption(option)
    }

    fun relocate() {
        locationClient.startLocation()
    }

    /**
     * Adds a marker at latLng that scales from 0 to full size over 300 ms, then calls callback
     * once the animation ends; the Marker is returned at once, before the animation finishes.
     */
    fun markDistance(
        map: AMap,
        latLng: LatLng,
        title: String,
        callback: (() -> Unit)? = null
    ): Marker {
        val distanceMarkerOption = MarkerOptions().position(latLng)
        return map.addMarker(distanceMarkerOption).also {
            it.title = title
            it.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_activity_add))
            ScaleAnimation(
                0f,
                1f,
                0f,
                1f
            ).also { animation ->
                animation.duration = 300
                it.setAnimation(animation)
            }
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart() {

                }

                override fun onAnimationEnd() {
                    callback?.invoke()
                }
            })
            it.startAnimation()
        }
    }

    /**
     * Returns null unless both markers are non-null and have positions; otherwise draws a 10-pixel
     * opaque red line between them.
     */
    fun connectDistance(
        map: AMap,
        markerStart: Marker?,
        markerEnd: Marker?
    ): Polyline? {
        val points = ArrayList<LatLng>()
        markerStart?.position?.let { points += it }
        markerEnd?.position?.let { points += it }

        return if (points.size < 2) {
            null
        } else {
            val polylineOptions = PolylineOptions().addAll(points).width(10f)
                .color(Color.parseColor("#FFFF0000"))

            map.addPolyline(polylineOptions)
        }
    }

    /**
     * Computes the straight-line distance between the two marker positions; if either marker is
     * null, callback is never invoked.
     */
    fun measureDistance(
        map: AMap,
        markerStart: Marker?,
        markerEnd: Marker?,
        callback: ((result: Float) -> Unit)? = null
    ) {
        if (markerStart != null && markerEnd != null) {
            AMapUtils.calculateLineDistance(
                markerStart.position,
                markerEnd.position
            ).let {
                callback?.invoke(it)
            }
        }
    }
}
