/*
 * Robolectric tests that drive MainActivity through the event flows reached from a marker's sheet:
 * calling an event, marking it full, editing, deleting, signing up and cancelling, sharing, the
 * list tabs, and recreating the activity. Each test seeds server data through Backend with the
 * creator's token and one marker, signs in the device user, launches MainActivity, then opens the
 * sheet by tapping the marker's screen point on the map. setUpMarker must run before openMain, and
 * both before any helper, because the helpers read the lateinit token, markerId and activity.
 * Outcomes are checked on screen through toasts, sheets and list rows, and on the server through
 * Backend.
 */
package com.britetro.narwhal

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.mvp.ShareEvent
import com.britetro.narwhal.modules.list.view.widgets.ActionItem
import com.britetro.narwhal.modules.list.view.widgets.State
import com.britetro.narwhal.view.activities.MainActivity
import com.google.android.material.tabs.TabLayout
import com.yisingle.map.marker.library.view.PointMarkerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventTest : AppTest() {
    /**
     * Phone account that owns the marker in every test and is the device user unless a test passes
     * another account.
     */
    private val creator = "13900000001"
    private lateinit var activity: MainActivity
    private lateinit var token: String
    private lateinit var markerId: String

    /** The creator's marker at the map's starting point, and the device user. */
    private fun setUpMarker(deviceUser: String = creator) {
        // The token belongs to the creator even when another account is signed in, so events
        // created with it are the creator's. signIn runs last so the device user can differ from
        // the marker's owner.
        token = Backend.account(creator).first
        markerId = Backend.marker(token, "渔网", 31.23593, 121.48054)
        Backend.signIn(deviceUser)
    }

    /**
     * Keeps the newest instance, so helpers look up views in the relaunched activity after a
     * second openMain.
     */
    private fun openMain(): MainActivity = launch(MainActivity::class.java).also { activity = it }

    /**
     * Map markers carry a PointMarkerView whose infoData is the MarkerBean. The result is null
     * until a marker with markerId is drawn, which lets it serve as a wait condition.
     */
    private fun mapMarker(): MarkerBean? {
        val map = activity.findViewById<MapView>(R.id.mapView).map
        return map.markers.mapNotNull { (it.`object` as? PointMarkerView<*>)?.infoData as? MarkerBean }.firstOrNull { it.id == markerId }
    }

    private fun tapMapMarker() {
        // Markers arrive asynchronously, and first below would throw before the marker is drawn.
        // The tap goes through the map's own hit testing at the marker's projected point.
        idleUntil { mapMarker() != null }
        val mapView = activity.findViewById<MapView>(R.id.mapView)
        val marker = mapView.map.markers.first { ((it.`object` as? PointMarkerView<*>)?.infoData as? MarkerBean)?.id == markerId }
        val (x, y) = mapView.map.toScreen(marker.position)
        mapView.tapAt(x, y)
    }

    private fun sheetShowing(text: String): View {
        // sheet may throw before any sheet exists, so runCatching turns that into false and the
        // wait keeps polling. The sheet is looked up again after the wait.
        idleUntil { runCatching { sheet(activity).texts().contains(text) }.getOrDefault(false) }
        return sheet(activity)
    }

    /**
     * Matches the ActionItem by the resource id its icon drawable was created from, then clicks it
     * and idles. first throws if the form has no such action.
     */
    private fun action(form: View, icon: Int) =
        form.all().filterIsInstance<ActionItem>().first { shadowOf(it.icon.drawable).createdFromResId == icon }.also { it.performClick(); idle() }

    /**
     * The !! fails the test if the event is gone from the server.
     */
    private fun status(id: String) = Backend.eventOnServer(token, id)!!.get("event_status").asInt

    private fun tab(index: Int) {
        activity.findViewById<TabLayout>(R.id.mainTab).getTabAt(index)!!.select()
        idle()
    }

    /**
     * Only shown RecyclerViews count, so rows from a list hidden in the same container are left
     * out.
     */
    private fun rows(): List<String> = activity.findViewById<View>(R.id.eventFragmentContainer).all()
        .filterIsInstance<RecyclerView>().filter { it.isShown }.flatMap { it.texts() }

    @Test
    fun callAnEventFromTheMarkerSheet() {
        setUpMarker()
        openMain()
        tapMapMarker()
        // The first sheet offers the call action; the event form opens in a second sheet whose
        // title text is also its submit button.
        sheetShowing("一键发起召集").tapText("一键发起召集")
        val form = sheetShowing("发起活动召集")
        form.edits().let {
            it[0].setText("周末清理")
            it[1].setText("13900000001")
            it[2].setText("10")
            it[4].setText("带手套")
        }
        // Field 3 is set only after this choice. The server then reports event_fee_type 2 with a
        // budget of 500.
        form.tapText("参与人员AA")
        form.edits()[3].setText("500")
        form.tapText("发起活动召集")
        idleUntil { lastToast() == "创建活动成功" }

        // single fails unless the creator has exactly one event.
        val event = Backend.get("/api/v1/map/event/list/my_create", token).getAsJsonArray("data").single().asJsonObject
        assertEquals("周末清理", event.get("event_name").asString)
        assertEquals(2, event.get("event_fee_type").asInt)
        assertEquals(500, event.get("event_budget").asInt)
        // The marker's data on the map updates separately from the create reply, so the check
        // waits for it.
        idleUntil { mapMarker()?.currentEvent()?.event_name == "周末清理" }
        assertEquals("召集中", mapMarker()!!.currentStatus().desc)
        tab(1)
        activity.findViewById<View>(R.id.events).performClick()
        idleUntil { rows().contains("周末清理") }
        assertTrue(rows().contains("召集中"))
    }

    @Test
    fun creatorFillsEditsAndDeletesTheEvent() {
        setUpMarker()
        val id = Backend.event(token, markerId, "周末清理")
        openMain()
        tapMapMarker()
        // This tap alone changes the status; status 3 maps to the full state.
        sheetShowing("招募完成").tapText("招募完成")
        idleUntil { lastToast() == "修改活动成功" }
        assertEquals("已满员", com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus.valueOf(status(id)).desc)

        tapMapMarker()
        action(sheetShowing("招募完成"), R.drawable.ic_edit)
        val edit = sheetShowing("一键分享")
        assertTrue(edit.texts().contains("AOW以上"))
        // The edit sheet has its own edit action, which is clicked before field 0 is changed.
        action(edit, R.drawable.ic_edit)
        edit.edits()[0].setText("周日清理")
        edit.tapText("确定")
        answerConfirm(true)
        idleUntil { Backend.eventOnServer(token, id)!!.get("event_name").asString == "周日清理" }
        // The edit leaves the status at 3, the value set by the earlier tap.
        assertEquals("an edit keeps the state", 3, status(id))

        tapMapMarker()
        action(sheetShowing("招募完成"), R.drawable.ic_delete)
        idleUntil { lastToast() == "删除活动成功" }
        assertTrue(Backend.get("/api/v1/map/event/list/my_create", token).getAsJsonArray("data").isEmpty)
    }

    @Test
    fun theEventsCreatorManagesItOnAnotherUsersMarker() {
        // The marker belongs to the creator, but the event is created by the second account, which
        // is also the device user.
        setUpMarker(deviceUser = "13900000002")
        Backend.event(Backend.account("13900000002").first, markerId, "周末清理")
        openMain()
        tapMapMarker()
        assertTrue(sheetShowing("招募完成").texts().contains("我的珊瑚清理活动"))
        // Signed in as the marker's owner, the sheet shows the sign-up action instead, so the
        // sheet's role follows the event's creator, not the marker's owner.
        Backend.signIn(creator)
        openMain()
        tapMapMarker()
        sheetShowing("我要报名")
    }

    @Test
    fun anotherUserSignsUpAndCancels() {
        setUpMarker(deviceUser = "13900000002")
        val id = Backend.event(token, markerId, "周末清理")
        openMain()
        tapMapMarker()
        sheetShowing("我要报名").tapText("我要报名")
        // The sign-up form opens in its own sheet and reuses the sign-up text as its submit
        // button.
        sheetShowing("姓名").tapText("我要报名")
        idleUntil { lastToast() == "恭喜你，报名成功！" }
        assertEquals(1, Backend.eventOnServer(token, id)!!.get("event_current_people").asInt)
        val applied = sheetShowing("已报名该活动，一键去分享")

        action(applied, R.drawable.ic_delete)
        idleUntil { lastToast() == "取消成功！" }
        assertEquals(0, Backend.eventOnServer(token, id)!!.get("event_current_people").asInt)
    }

    @Test
    fun shareCardShowsTheEventAndSavesAndShares() {
        setUpMarker()
        Backend.event(token, markerId, "周末清理")
        openMain()
        tapMapMarker()
        action(sheetShowing("招募完成"), R.drawable.ic_share)
        sheetShowing("一键分享").tapText("一键分享")
        val card = follow(activity, ShareEvent::class.java)
        val text = card.window.decorView.texts()
        // The coordinates must match the marker seeded in setUpMarker.
        assertTrue(text.containsAll(listOf("周末清理", "2030-01-10T00:00:00", "组织人：13900000001", "已报名：0", "经度：121.48054", "纬度：31.23593")))
        assertTrue(text.any { it.startsWith("倒计时") && it.endsWith("时") })

        card.findViewById<View>(R.id.shareWeixin).performClick()
        val chooser = shadowOf(card).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        card.findViewById<View>(R.id.actionSave).performClick()
        // Saving inserts two rows through the content resolver and then finishes the card.
        assertEquals(2, shadowOf(card.contentResolver).insertStatements.size)
        assertTrue(card.isFinishing)
    }

    @Test
    fun coralProtectionListsOpenTheirSheetsAndRefresh() {
        setUpMarker()
        // A second marker with its own event, so the events list must show only that one event, in
        // the exact order name then status.
        val other = Backend.marker(token, "轮胎", 30.0, 120.0)
        Backend.event(token, other, "海滩清理")
        openMain()
        tab(1)
        idleUntil { rows().containsAll(listOf("渔网", "轮胎", "未清理", "召集中")) }
        activity.findViewById<View>(R.id.events).performClick()
        idleUntil { rows() == listOf("海滩清理", "召集中") }
        activity.findViewById<View>(R.id.markers).performClick()
        idle()
        // Tapping a marker row opens that marker's sheet, and renaming it there refreshes the list
        // row.
        activity.findViewById<View>(R.id.eventFragmentContainer).tapText("渔网")
        val form = sheetShowing("我的珊瑚标记点")
        action(form, R.drawable.ic_edit)
        form.edits()[0].setText("旧渔网")
        form.tapText("确定")
        answerConfirm(true)
        idleUntil { rows().contains("旧渔网") }
    }

    @Test
    fun mineListsShowMyMarkersAndEvents() {
        setUpMarker()
        openMain()
        tab(3)
        activity.findViewById<View>(R.id.item_publish).performClick()
        idleUntil { lastToast() == "你还没有创建活动" }
        Backend.event(token, markerId, "周末清理")
        activity.findViewById<View>(R.id.item_mark).performClick()
        sheetShowing("我的标记点").tapText("渔网")
        sheetShowing("招募完成")
        activity.findViewById<View>(R.id.item_publish).performClick()
        sheetShowing("我发起的活动").tapText("周末清理")
        sheetShowing("一键分享").tapText("一键分享")
        // In the share sheet, field 1 holds the marker's longitude.
        assertEquals("121.48054", sheetShowing("当前经度").edits()[1].text.toString())
        activity.findViewById<View>(R.id.item_participate).performClick()
        idleUntil { lastToast() == "你还没有参与活动" }
    }

    @Test
    fun owIsRuledOutAboveEighteenMetres() {
        setUpMarker()
        // For each depth a new marker is seeded, shifted east by depth / 5 degrees (18 gives +3.6,
        // 25 gives +5.0), and markerId is reassigned so tapMapMarker finds it.
        for ((depth, owAllowed) in listOf(18.0 to true, 25.0 to false)) {
            markerId = Backend.marker(token, "渔网", 31.23593, 121.48054 + depth / 5, depth = depth)
            openMain()
            tapMapMarker()
            sheetShowing("一键发起召集").tapText("一键发起召集")
            val form = sheetShowing("发起活动召集")
            // The second State widget is the certificate selector. At 18 m OW stays enabled and
            // state is 1; at 25 m left_2 is disabled, state is 2 and the depth hint appears.
            val certificate = form.all().filterIsInstance<State>()[1]
            assertEquals(owAllowed, certificate.left_2.isEnabled)
            assertEquals(if (owAllowed) 1 else 2, certificate.state)
            assertEquals(!owAllowed, form.texts().contains("潜水证要求（污染物深度超过18米，不可选OW）"))
        }
    }

    @Test
    fun anEventTheServerNoLongerHasOpensNothing() {
        setUpMarker("13900000002")
        Backend.event(token, markerId, "周末清理")
        openMain()
        idleUntil { mapMarker() != null }
        // From here every request gets an empty data list, so the tapped marker's event no longer
        // exists.
        Backend.answerAll(200, """{"code":0,"msg":"ok","data":[]}""")
        tapMapMarker()
        // Waits until at least one of those answers is served, then settles so any reaction
        // finishes before the check.
        idleUntil { Backend.otherServed > 0 }
        settle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("register"))
    }

    @Test
    fun recreatedMainKeepsOneListAndOnePanelAndDropsTheOpenSheet() {
        setUpMarker()
        openMain()
        tab(2)
        activity.findViewById<View>(R.id.guideline).performClick()
        tab(1)
        activity.findViewById<View>(R.id.events).performClick()
        idle()
        activity.findViewById<View>(R.id.markers).performClick()
        idleUntil { rows().contains("渔网") }
        activity.findViewById<View>(R.id.eventFragmentContainer).tapText("渔网")
        sheetShowing("我的珊瑚标记点")
        activity.findViewById<View>(R.id.events).performClick()
        idle()

        // Before recreation the user has visited the guideline panel, switched lists twice and
        // opened a marker sheet. The new instance must show no register sheet, one visible list
        // and one visible panel.
        activity = recreate(activity)
        assertNull(activity.supportFragmentManager.findFragmentByTag("register"))
        tab(1)
        assertEquals(1, activity.findViewById<View>(R.id.eventFragmentContainer).all().count { it is RecyclerView && it.isShown })
        tab(2)
        val panels = activity.findViewById<ViewGroup>(R.id.toolFragmentContainer)
        assertEquals(1, (0 until panels.childCount).count { panels.getChildAt(it).isShown })
    }
}
