/*
 * Places, selects and measures markers on an AMap map according to the current MapState. init
 * wires AMap.OnMarkerClickListener, OnCameraChangeListener and the map click listener, so it must
 * run before any taps are handled. Taps in Mark state replace the MarkerBean markers kept in the
 * markers list, and taps in Measure state fill markerStart, markerEnd and measureLine. clearMap
 * empties that measurement state whenever the mode leaves View. Marker selections and camera
 * centres are sent out through MarkerSubject and MarkerCenterSubject, and dialogs for new or
 * edited markers are opened through new and edit.
 */
package com.britetro.narwhal.modules.map.view

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.britetro.narwhal.App
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.base.MarkerCenterSubject
import com.britetro.narwhal.modules.base.MarkerSubject
import com.britetro.narwhal.modules.list.repo.data.MarkerCenter
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.list.view.detail.marker.EditMarker
import com.britetro.narwhal.modules.list.view.detail.marker.NewMarker
import com.britetro.narwhal.modules.map.mvp.IMarkerViewDelegate
import com.britetro.narwhal.modules.map.view.widgets.MapToolbar
import com.britetro.narwhal.utils.ToastUtil
import com.yisingle.map.marker.library.marker.BaseMarkerView
import com.yisingle.map.marker.library.view.PointMarkerView
import com.yisingle.map.marker.library.viewholder.MapInfoWindowViewHolder

class MarkerView constructor(
        val activity: AppCompatActivity,
        val map: AMap,
        val toolbar: MapToolbar
) {

    /**
     * Map taps act only in Measure and Mark. View and Locate ignore them here.
     */
    enum class MapState {
        View,
        Locate,
        Measure,
        Mark
    }

    private val TAG = "MarkerView"

    var markerStart: Marker? = null

    var markerEnd: Marker? = null

    var measureLine: Polyline? = null

    private var markerInfo: Marker? = null

    // Leaving view mode drops any measurement overlays
    var mapState = MapState.View
        set(value) {
            // The field is assigned before clearMap runs. Setting the same non-View state twice
            // still clears the overlays.
            field = value
            if (value != MapState.View) {
                clearMap()
            }
        }
    /**
     * Holds every PointMarkerView this class adds, so clearMarkers and clearMarker can remove them
     * from the map later.
     */
    private val markers: MutableList<PointMarkerView<MarkerBean>> = ArrayList()
    private val markerIcon = MarkerIcon(activity)

    /**
     * Registers the toolbar delegate and map listeners. The map click listener is attached last,
     * through initMap.
     */
    fun init(delegate: IMarkerViewDelegate, activity: AppCompatActivity) {
        toolbar.delegate = delegate
        MapHelper.init(this, AMap.OnMarkerClickListener { marker ->
            when (val data = marker.`object`) {
                is MarkerBean -> {
                    Log.d(TAG, "[onMarkerClick] infoWindow")
                    MarkerSubject.post(data)
                }
            }
            // The marker's object is checked as a MarkerBean first and then as a PointMarkerView.
            // Only the branch whose type matches posts a value.
            when (val data = marker.`object`) {
                is PointMarkerView<*> -> {
                    Log.d(TAG, "[onMarkerClick] marker")
                    val markerView = data as PointMarkerView<MarkerBean>
                    // If this marker's info window is not open yet, the other marker views'
                    // windows are hidden before it opens.
                    if (!markerView.isShowInfoWindow) {
                        markers.forEach {
                            when (val other = it.`object`) {
                                is PointMarkerView<*> -> {
                                    if (other != markerView) {
                                        other.hideInfoWindow()
                                    }
                                }
                            }
                        }
                        markerView.showInfoWindow()
                    }
                    // The bean that addMarker stored is posted even when the info window was
                    // already open.
                    MarkerSubject.post(markerView.infoData)
                }
            }
            // Returning true tells AMap the click has been handled.
            true
        }, object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                cameraPosition?.target?.let {
                    // Each finished camera move posts its target point together with the fixed
                    // value 30.0.
                    MarkerCenterSubject.post(MarkerCenter(it, 30.0))
                }
            }
        })
        initMap(activity)
    }

    fun performClickMark() {
        toolbar.performClickMark()
    }

    private fun initMap(activity: AppCompatActivity) {
        map.setOnMapClickListener {
            if (mapState == MapState.Mark) {
                // Mark mode keeps a single marker. The previous markers are cleared, so after this
                // tap the list size is 1.
                clearMarkers()
                val markerView = addMarker(MarkerBean(latitude = it.latitude, longitude = it.longitude, status = MarkerEventStatus.New.toInt()))
                markers.add(markerView)
                Log.d(TAG, "[onnMapClick] ${markers.size}")
            } else if (mapState == MapState.Measure) {
                // Example: the first tap sets the start. The second sets the end, and its callback
                // draws the line and shows the distance. A third tap falls into the else branch,
                // which clears everything and starts a new measurement.
                if (markerStart != null && markerEnd == null) {
                    markerEnd = MapHelper.markDistance(map, it, "终点") {
                        measureLine = MapHelper.connectDistance(map, markerStart, markerEnd)
                        MapHelper.measureDistance(map, markerStart, markerEnd) {
                            ToastUtil.show("${it}米", activity)
                        }
                    }
                } else {
                    clearMap()
                    markerStart = MapHelper.markDistance(map, it, "起点")
                }
            }
        }
    }

    fun relocate() {
        MapHelper.relocate()
    }

    /**
     * Resets each overlay to null as well as removing it, so the Measure branch sees no start and
     * begins again. The markers list is left untouched.
     */
    private fun clearMap() {
        markerInfo?.remove()
        markerInfo = null

        markerStart?.remove()
        markerStart = null

        markerEnd?.remove()
        markerEnd = null

        measureLine?.remove()
        measureLine = null
    }


    private fun addMarker(markerData: MarkerBean): PointMarkerView<MarkerBean> {
        // A missing latitude or longitude falls back to 0.0.
        val markerView = PointMarkerView.Builder<MarkerBean>(App.INSTANCE, map)
                .setPosition(LatLng(markerData.latitude ?: 0.0, markerData.longitude ?: 0.0))
                .setIcon(markerIcon.getIcon(markerData))
                .create()
        markerView.bindInfoWindowView(object : BaseMarkerView.BaseInfoWindowView<MarkerBean>(InfoWindow.getRes(markerData), markerData) {
            override fun bindData(viewHolder: MapInfoWindowViewHolder, data: MarkerBean?) {
                data?.let {
                    viewHolder.setText(R.id.marker_text, it.currentStatus().desc)
                }
            }
        })
        markerView.addToMap()
        // onMarkerClick later posts this bean for the marker.
        markerView.infoData = markerData
        return markerView
    }

    /**
     * Existing markers are removed first. A null list leaves the map without markers.
     */
    fun addMarkers(data: List<MarkerBean>?) {
        clearMarkers()
        data?.forEach {
            markers.add(addMarker(it))
        }
    }

    fun clearMarkers() {
        markers.forEach {
            it.removeFromMap()
        }
        markers.clear()
    }

    /**
     * Removes only the first marker whose infoData equals markerData. If nothing matches, nothing
     * is removed.
     */
    fun clearMarker(markerData: MarkerBean) {
        run loop@{
            markers.forEach {
                if (it.infoData == markerData) {
                    it.removeFromMap()
                    markers.remove(it)
                    // Leaves the forEach right after the removal, so the list is not iterated any
                    // further once it has been changed.
                    return@loop
                }
            }
        }

    }

    /**
     * Shows the new-marker dialog, which passes the submitted bean to onSubmit.
     */
    fun new(markerData: MarkerBean, onSubmit: (markerData: MarkerBean) -> Unit) {
        NewMarker { data ->
            onSubmit(data)
        }.show(markerData, activity)
    }

    fun edit(markerData: MarkerBean,
             onEdit: (markerData: MarkerBean) -> Unit,
             onDelete: (markerData: MarkerBean) -> Unit,
             onSubmit: (markerData: MarkerBean) -> Unit
    ) {
        EditMarker(onEdit, onDelete, onSubmit).show(markerData, activity)
    }
}
