/*
 * Robolectric tests of MainActivity's map: markers queried around the camera, locating, measuring,
 * full screen, mark mode, a creator editing a marker, and a frozen marker seen by another user.
 * openMap signs in, grants fine location unless told not to, launches the activity and keeps its
 * MapView; the map getter reads mapView.map on each use. Markers that stand for data are told
 * apart by the MarkerBean in their PointMarkerView. Taps go to screen points, so they pass through
 * the map's own hit testing.
 */
package com.britetro.narwhal

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.view.widgets.ActionItem
import com.britetro.narwhal.modules.list.view.widgets.State
import com.britetro.narwhal.view.activities.MainActivity
import com.google.android.material.tabs.TabLayout
import com.yisingle.map.marker.library.view.PointMarkerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapTest : AppTest() {
    /**
     * Camera-independent anchor point; test markers are placed at fixed degree offsets from it.
     */
    private val home = LatLng(31.23593, 121.48054)
    private lateinit var activity: MainActivity
    private lateinit var mapView: MapView
    private val map: AMap get() = mapView.map

    /**
     * With permitted false the permission stays ungranted, so the app's own permission request
     * runs. Returns the id from signIn.
     */
    private fun openMap(phone: String = "13900000001", permitted: Boolean = true): String {
        val userId = Backend.signIn(phone)
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity = launch(MainActivity::class.java)
        mapView = activity.findViewById(R.id.mapView)
        return userId
    }

    /** The markers on the map that stand for marker data, by name. */
    private fun shown(): List<String?> = map.markers.mapNotNull { (it.`object` as? PointMarkerView<*>)?.infoData as? MarkerBean }.map { it.name }

    private fun tap(x: Float, y: Float) = mapView.tapAt(x, y)

    /**
     * Projects the marker's position to a screen point and taps there.
     */
    private fun tap(marker: Marker) = map.toScreen(marker.position).let { (x, y) -> tap(x, y) }

    /**
     * The wait keeps first from throwing while markers are still loading.
     */
    private fun tapMarker(name: String) {
        idleUntil { name in shown() }
        tap(map.markers.first { ((it.`object` as? PointMarkerView<*>)?.infoData as? MarkerBean)?.name == name })
    }

    private fun tool(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due.
     */
    private fun passMillis(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun moveCamera(to: LatLng) {
        // Target, zoom 4, tilt 0 and bearing 30, in AMap's CameraPosition order.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(to, 4f, 0f, 30f)))
        idle()
    }

    @Test
    fun markersAroundTheCameraAreDrawnAndRequeriedOnMove() {
        val (token, _) = Backend.account("13900000009")
        Backend.marker(token, "near", home.latitude + 1, home.longitude + 1)
        // near is 1 degree off in both axes and far is 40 degrees east. Only near appears at
        // first, and only far after the move, so each camera move replaces the queried set.
        Backend.marker(token, "far", home.latitude, home.longitude + 40)
        openMap()
        idleUntil { "near" in shown() }
        assertFalse("far" in shown())
        moveCamera(LatLng(home.latitude, home.longitude + 40))
        idleUntil { "far" in shown() }
        assertFalse("near" in shown())
    }

    @Test
    fun locateMovesTheCameraToTheDeviceFix() {
        openMap()
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fresh GPS fix far from home, so reaching it proves the camera followed the device.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 18.25
            longitude = 109.5
            time = System.currentTimeMillis()
        })
        tool(R.id.locate)
        idleUntil { map.cameraPosition.target == LatLng(18.25, 109.5) }
        assertEquals(10f, map.cameraPosition.zoom)
        // The fix's latitude is stored as a float under lat in latlngSp.
        assertEquals(18.25f, prefs("latlngSp").getFloat("lat", 0f))
        assertFalse("a camera move ends locating", activity.findViewById<View>(R.id.locate).isSelected)
    }

    @Test
    fun locateWithoutPermissionAsksAgain() {
        openMap(permitted = false)
        tool(R.id.locate)
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun locateWhileThePermissionRequestIsPendingSettles() {
        openMap(permitted = false)
        // One second lets the start-up permission request fire before locate is clicked.
        passMillis(1000)
        assertTrue(shadowOf(activity).lastRequestedPermission != null)
        activity.findViewById<View>(R.id.locate).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs at most 1000 tasks one by one, so a task that keeps reposting itself fails the
        // assertion instead of hanging.
        repeat(1000) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue("the main looper settles", looper.isIdle)
    }

    @Test
    fun measureDrawsTheLineAndToastsTheDistance() {
        openMap()
        tool(R.id.measure)
        tap(mapView.width / 2f, mapView.height / 2f)
        // The second tap is 60 px right and 40 px down of the first. After 400 ms the toast must
        // match Location.distanceBetween of the two markers within 0.5%.
        tap(mapView.width / 2f + 60, mapView.height / 2f + 40)
        passMillis(400)
        val (start, end) = map.markers.first { it.title == "起点" } to map.markers.first { it.title == "终点" }
        assertEquals(1, map.polylines.size)
        val expected = FloatArray(1)
        Location.distanceBetween(start.position.latitude, start.position.longitude, end.position.latitude, end.position.longitude, expected)
        val shown = lastToast()!!.removeSuffix("米").toFloat()
        assertEquals(expected[0], shown, expected[0] * 0.005f)

        // A third tap restarts the measurement, leaving only a start marker and no line.
        tap(mapView.width / 2f - 60, mapView.height / 2f - 40)
        assertEquals(listOf("起点"), map.markers.map { it.title })
        assertTrue(map.polylines.isEmpty())
    }

    @Test
    fun fullScreenHidesTheTabBar() {
        openMap()
        tool(R.id.zoom)
        assertEquals(View.GONE, activity.findViewById<TabLayout>(R.id.mainTab).visibility)
        tool(R.id.zoom)
        assertEquals(View.VISIBLE, activity.findViewById<TabLayout>(R.id.mainTab).visibility)
    }

    @Test
    fun markModePlacesAndSavesANewMarker() {
        val (token, _) = Backend.account("13900000009")
        Backend.marker(token, "near", home.latitude + 1, home.longitude + 1)
        openMap()
        idleUntil { "near" in shown() }
        // Mark mode hides every data marker and ignores camera moves.
        settle() // a marker reply still on its way would draw over mark mode
        tool(R.id.mark)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.markToastContainer).visibility)
        assertTrue(shown().isEmpty())
        moveCamera(LatLng(home.latitude + 1, home.longitude + 1))
        assertTrue("mark mode ignores camera moves", shown().isEmpty())

        tap(mapView.width / 2f, mapView.height / 2f)
        // The tap places exactly one new marker, and tapping that marker opens the form whose
        // field 0 is the name and field 3 the depth.
        assertEquals(1, map.markers.size)
        tap(map.markers.single())
        val form = sheet(activity)
        form.edits()[0].setText("塑料袋")
        form.edits()[3].setText("12")
        form.tapText("添加共享标记")
        idleUntil { lastToast() == "创建标记成功" }
        assertTrue("塑料袋" in shown())
        // Read back with the signed-in user's stored token; depth 12 must come back as 12.0.
        val saved = Backend.call("/api/v1/map/marker/list/mymark", emptyMap<String, Any>(), userPrefs().getString("token", "")!!)
            .getAsJsonArray("marker_created").single().asJsonObject
        assertEquals(12.0, saved.get("pollutant_depth").asDouble, 0.0)

        activity.findViewById<View>(R.id.exitMarkMode).performClick()
        // Leaving mark mode brings back the old marker as well as the new one.
        idleUntil { "near" in shown() && "塑料袋" in shown() }
    }

    @Test
    fun aMarkerTheServerFailsToSaveIsReported() {
        Backend.marker(Backend.account("13900000009").first, "near", home.latitude, home.longitude)
        openMap()
        idleUntil { "near" in shown() }
        settle() // a marker reply still on its way would draw over mark mode
        tool(R.id.mark)
        tap(mapView.width / 2f, mapView.height / 2f)
        tap(map.markers.single())
        val form = sheet(activity)
        form.edits()[0].setText("塑料袋")
        // Every later request answers 500, so the save fails and the error toast shows.
        Backend.answerAll(500)
        form.tapText("添加共享标记")
        idleUntil { lastToast() == "出错了，请稍后再试～" }
    }

    /**
     * Returns every matching action, possibly none, unlike EventTest's action helper, which clicks
     * the first one.
     */
    private fun actions(form: View, icon: Int) = form.all().filterIsInstance<ActionItem>().filter { shadowOf(it.icon.drawable).createdFromResId == icon }

    @Test
    fun creatorEditsAMarker() {
        val (token, _) = Backend.account("13900000001")
        Backend.marker(token, "渔网", home.latitude, home.longitude)
        openMap("13900000001")
        tapMarker("渔网")
        var form = sheet(activity)
        assertTrue(form.texts().contains("我的珊瑚标记点"))
        actions(form, R.drawable.ic_edit).single().performClick()
        // Depth 20.5 checks that a fractional value reaches the server unchanged.
        form.edits()[0].setText("旧渔网")
        form.edits()[3].setText("20.5")
        form.tapText("确定")
        answerConfirm(true)
        idleUntil { lastToast() == "修改成功" }
        idleUntil { "旧渔网" in shown() }
        val saved = Backend.call("/api/v1/map/marker/list/mymark", emptyMap<String, Any>(), token).getAsJsonArray("marker_created").single().asJsonObject
        assertEquals(20.5, saved.get("pollutant_depth").asDouble, 0.0)

        tapMarker("旧渔网")
        form = sheet(activity)
        val state = form.all().filterIsInstance<State>().single()
        // Declining the confirmation must leave the selector at 1; accepting it sends the change,
        // and the server's status is polled until it reads 1.
        state.right_2.performClick()
        answerConfirm(false)
        assertEquals("cancel restores the old choice", 1, state.state)
        state.right_2.performClick()
        answerConfirm(true)
        idleUntil { Backend.call("/api/v1/map/marker/list/mymark", emptyMap<String, Any>(), token).getAsJsonArray("marker_created")[0].asJsonObject.get("status").asInt == 1 }

        tapMarker("旧渔网")
        actions(sheet(activity), R.drawable.ic_delete).single().performClick()
        answerConfirm(true)
        idleUntil { lastToast() == "删除成功" }
        assertTrue(Backend.call("/api/v1/map/marker/list/mymark", emptyMap<String, Any>(), token).getAsJsonArray("marker_created").isEmpty)
    }

    @Test
    fun othersSeeAFrozenMarkerAndCanCallAnEvent() {
        val (token, _) = Backend.account("13900000009")
        Backend.marker(token, "轮胎", home.latitude, home.longitude)
        openMap()
        tapMarker("轮胎")
        val form = sheet(activity)
        assertFalse(form.texts().contains("我的珊瑚标记点"))
        assertTrue(actions(form, R.drawable.ic_edit).isEmpty() && actions(form, R.drawable.ic_delete).isEmpty())
        val state = form.all().filterIsInstance<State>().single()
        state.right_2.performClick()
        assertEquals("a frozen state keeps its choice", 1, state.state)

        form.tapText("一键发起召集")
        idleUntil { sheet(activity).texts().contains("发起活动召集") }
    }
}
