/*
 * Drives the launch flow under Robolectric: the splash screen with its consent popup and guide
 * pager, the main screen's tabs, the links and cache item of the last tab, and the login
 * agreement. AppTest clears the preferences and account fields and starts a fresh Backend before
 * each test. Each test therefore seeds any stored consent or signed-in user itself, through
 * userPrefs() or Backend.signIn. Timed paging is driven by moving the main looper's clock with
 * idleFor, not by real waiting. A screen started by another is opened with follow, which first
 * checks the intent's target class.
 */
package com.britetro.narwhal

import android.app.Activity
import android.os.Looper
import android.os.Process
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.britetro.narwhal.view.activities.LoginActivity
import com.britetro.narwhal.view.activities.MainActivity
import com.britetro.narwhal.view.activities.SplashActivity
import com.britetro.narwhal.view.activities.WebViewActivity
import com.britetro.narwhal.view.custom.TitleBarView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * Window focus is delivered by hand and the looper drained, because the tests read the popup
     * and pager as soon as this returns.
     */
    private fun splash(): SplashActivity = launch(SplashActivity::class.java).also {
        it.onWindowFocusChanged(true)
        idle()
    }

    private fun popup(activity: Activity) = shadowOf(activity.application).latestPopupWindow

    /**
     * idleFor advances the paused main looper's clock and runs every delayed message due in that
     * span, so the pager's timer fires without a real wait.
     */
    private fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Taps a link of the text and opens the web page it asks for. */
    private fun openLink(from: Activity, text: TextView, index: Int, title: String, url: String) {
        // index is the span's position in the array getSpans returns; in these tests 0 is the
        // privacy policy and 1 the user agreement.
        val links = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[index].onClick(text)
        val web = follow(from, WebViewActivity::class.java)
        assertEquals(title, web.findViewById<TitleBarView>(R.id.title_bar).mMiddleTitleView.text.toString())
        // lastLoadedUrl is Robolectric's record of the last URL the WebView was asked to load.
        assertEquals(url, shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun firstLaunchConsentLinksAndAutoPaging() {
        val activity = splash()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // Page 1 is shown and idled so its image can be checked; the test then returns to page 0
        // before using the popup.
        pager.currentItem = 1
        idle()
        assertNotNull(activity.findViewById<ImageView>(R.id.image_container).drawable)
        pager.currentItem = 0
        val message = popup(activity).contentView.findViewById<TextView>(R.id.tvMessage)
        openLink(activity, message, 0, "隐私政策", activity.privacyUrl)
        openLink(activity, message, 1, "用户服务协议", activity.userUrl)

        // Confirming closes the popup and starts auto-paging, which moves one page every 3
        // seconds: 0 to 1, then 1 to 2.
        popup(activity).contentView.findViewById<View>(R.id.tvConfirm).performClick()
        assertFalse(popup(activity).isShowing)
        passSeconds(3)
        assertEquals(1, pager.currentItem)
        passSeconds(3)
        assertEquals(2, pager.currentItem)
        // With no stored user, begin on the last page leads to LoginActivity.
        activity.findViewById<View>(R.id.begin).performClick()
        follow(activity, LoginActivity::class.java)
    }

    @Test
    fun cancellingConsentEndsTheApp() {
        val activity = splash()
        popup(activity).contentView.findViewById<View>(R.id.tvCancel).performClick()
        // ShadowProcess only records killProcess, so the JVM keeps running and the test can check
        // that "confirm" was never stored.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(0, userPrefs().getInt("confirm", 0))
    }

    @Test
    fun beginGoesToMainWithAStoredUser() {
        // With a stored user, begin leads to MainActivity instead; the page is set to 2 directly
        // rather than waiting for paging.
        Backend.signIn("13800000001")
        val activity = splash()
        popup(activity).contentView.findViewById<View>(R.id.tvConfirm).performClick()
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        activity.findViewById<View>(R.id.begin).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterLaunchShowsOnePageThenMovesOn() {
        val now = System.currentTimeMillis()
        // Consent given and the last open one day back: only one page shows, no popup appears, and
        // after 3 seconds the app moves on to LoginActivity.
        userPrefs().edit().putInt("confirm", 1).putLong("first_open", now).putLong("common_open", now - 86400000L).commit()
        val activity = splash()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertNull(shadowOf(activity.application).latestPopupWindow)
        passSeconds(3)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // With the last open 31 days back, the three-page guide shows again.
        userPrefs().edit().putLong("common_open", now - 31 * 86400000L).commit()
        assertEquals(3, splash().findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
    }

    @Test
    fun mainShowsFourTabsWithSwappingIcons() {
        Backend.signIn("13800000001")
        val activity = launch(MainActivity::class.java)
        val tabs = activity.findViewById<TabLayout>(R.id.mainTab)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(listOf("地图", "珊瑚保护", "工具箱", "我的"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Swiping is off, so only selecting a tab changes the page.
        assertFalse(pager.isUserInputEnabled)
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, pager.currentItem)
        // createdFromResId names the resource a drawable came from: the selected tab shows its
        // _selected icon and the others their _normal one.
        assertEquals(R.drawable.ic_main_tab_toolbox_selected, shadowOf(tabs.getTabAt(2)!!.icon).createdFromResId)
        assertEquals(R.drawable.ic_main_tab_map_normal, shadowOf(tabs.getTabAt(0)!!.icon).createdFromResId)
        assertNotNull(activity.findViewById<View>(R.id.toolFragmentContainer))
    }

    @Test
    fun mineLinksOpenWebPagesAndClearCacheToasts() {
        Backend.signIn("13800000001")
        val activity = launch(MainActivity::class.java)
        activity.findViewById<TabLayout>(R.id.mainTab).getTabAt(3)!!.select()
        idle()
        // getNextStartedActivity removes the intent it returns, so each pass of the loop checks
        // the screen started by its own click.
        for ((id, title) in listOf(R.id.item_about to "关于我们", R.id.item_user to "用户服务协议", R.id.item_privacy to "隐私政策")) {
            activity.findViewById<View>(id).performClick()
            val web = follow(activity, WebViewActivity::class.java)
            assertEquals(title, web.findViewById<TitleBarView>(R.id.title_bar).mMiddleTitleView.text.toString())
        }
        activity.findViewById<View>(R.id.item_clear).performClick()
        // lastToast reads tvMessage from the toast's own layout.
        assertEquals("清除缓存", lastToast())
    }

    @Test
    fun loginAgreementLinksOpenWebPages() {
        val activity = launch(LoginActivity::class.java)
        val agreement = activity.findViewById<TextView>(R.id.tv_agreement)
        openLink(activity, agreement, 0, "隐私政策", "https://app.vendor.example/privacy_agreement")
        openLink(activity, agreement, 1, "用户服务协议", "https://app.vendor.example/user_agreement")
        val text = agreement.text as Spanned
        val second = text.getSpans(0, text.length, ClickableSpan::class.java)[1]
        // The second span covers exactly the bracketed title text.
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(second), text.getSpanEnd(second)).toString())
    }
}
