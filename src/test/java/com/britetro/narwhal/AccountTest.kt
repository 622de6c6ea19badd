/*
 * Robolectric tests that drive the account screens and check what they leave behind: the next
 * started activity, the last toast, userPrefs values and the server's own record. SMS tests read
 * the sent code from Backend.server.sentCodes, while most other tests start from Backend.signIn.
 * Steps inside synchronized(Backend.server) run while the test holds the server's lock, which the
 * tests use to order taps against replies.
 */
package com.britetro.narwhal

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.britetro.narwhal.view.activities.LoginActivity
import com.britetro.narwhal.view.activities.MainActivity
import com.britetro.narwhal.view.activities.ModifyNameActivity
import com.britetro.narwhal.view.activities.UnRegisterActivity
import com.britetro.narwhal.view.activities.UpdateAvatarActivity
import com.britetro.narwhal.view.custom.InputMobileNumView
import com.britetro.narwhal.view.custom.VerifyCodeEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    private val phone = "13812345678"

    /**
     * Class name of the next activity this one started, or null when none was started, which the
     * failure cases assert.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun login() = launch(LoginActivity::class.java)

    /**
     * Performs a click on the view with that id, so its listener runs as for a real tap.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Enters the number and taps the send button; the number and agreement checks are judged from
     * the toast that tap leaves.
     */
    private fun LoginActivity.requestCode(mobile: String) {
        findViewById<InputMobileNumView>(R.id.input_mobile_num).editMobile.setText(mobile)
        tap(R.id.tv_get_sms)
    }

    @Test
    fun smsLoginWithTheCodeTheServerSentOpensMain() {
        val activity = login()
        activity.requestCode(phone)
        // Waits until the code input can be found before checking the mask, which keeps the first
        // three and last four digits.
        idleUntil { activity.findViewById<VerifyCodeEditText>(R.id.verify_code) != null }
        assertEquals("验证码已发送到138****5678", activity.findViewById<TextView>(R.id.tv_mobile_mask).text.toString())

        // No button is tapped: six digits complete VerifyCodeEditText's input, and that alone logs
        // in.
        activity.findViewById<VerifyCodeEditText>(R.id.verify_code).setText(Backend.server.sentCodes[phone].toString())
        idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(activity))
        assertEquals(phone, userPrefs().getString("mobile", ""))
        assertTrue(userPrefs().getString("token", "")!!.isNotEmpty())
    }

    @Test
    fun wrongSmsCodeShowsTheErrorTipAndTheCodeCanBeResent() {
        val activity = login()
        activity.requestCode(phone)
        idleUntil { activity.findViewById<VerifyCodeEditText>(R.id.verify_code) != null }
        // Adds one to the recorded code so the typed code differs from it, for example 123456
        // becomes 123457.
        val wrong = (Backend.server.sentCodes[phone]!! % 999999) + 1
        activity.findViewById<VerifyCodeEditText>(R.id.verify_code).setText(wrong.toString())
        idleUntil { activity.findViewById<View>(R.id.error_tip).visibility == View.VISIBLE }
        assertNull(nextStarted(activity))

        // Clearing sentCodes means the final check can only pass on a code sent by the retry tap.
        Backend.server.sentCodes.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        activity.tap(R.id.retry_count_down)
        idleUntil { lastToast() == "发送验证码成功" }
        assertTrue("the code is sent again to the phone just entered", phone in Backend.server.sentCodes)
    }

    @Test
    fun smsLoginChecksThePhoneAndTheAgreement() {
        val activity = login()
        activity.requestCode("")
        assertEquals("请输入手机号码", lastToast())
        // Seven digits and eleven digits starting with 12 both get the same invalid-number toast,
        // and tv_tip is shown after the first of them.
        activity.requestCode("1381234")
        assertEquals("请输入有效的手机号", lastToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_tip).visibility)
        activity.requestCode("12812345678")
        assertEquals("请输入有效的手机号", lastToast())
        // After the check_box tap, a valid number is refused with the agreement toast instead.
        activity.tap(R.id.check_box)
        activity.requestCode(phone)
        assertEquals("请阅读并勾选用户协议", lastToast())
        assertTrue(Backend.server.sentCodes.isEmpty())
    }

    /**
     * Switches to password mode through tv_password, fills in the number and password, and taps
     * login; callers wait for the outcome themselves.
     */
    private fun passwordLogin(password: String): LoginActivity {
        val activity = login()
        activity.tap(R.id.tv_password)
        idle()
        activity.findViewById<EditText>(R.id.edit_mobile).setText(phone)
        activity.findViewById<EditText>(R.id.edit_password).setText(password)
        activity.tap(R.id.tv_password_login)
        return activity
    }

    @Test
    fun leavingBeforeTheCodeIsSentIsSafe() {
        val activity = login()
        activity.requestCode(phone)
        idleUntil { activity.findViewById<VerifyCodeEditText>(R.id.verify_code) != null }
        // The clock moves on before sentCodes is cleared, so the following wait succeeds only on
        // the retried send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        Backend.server.sentCodes.clear()
        // The server holds each reply until the screen that asked is gone.
        synchronized(Backend.server) {
            // Both the retry and the back tap happen under the lock, so the screen is left while
            // the send is still unanswered.
            activity.tap(R.id.retry_count_down)
            activity.tap(R.id.ll_left_back)
            idle()
        }
        idleUntil { phone in Backend.server.sentCodes }
        // Nothing about the screen is asserted here; the test passes if the late replies arrive
        // without an exception.
        settle()
        Backend.server.sentCodes.clear()
        synchronized(Backend.server) {
            // The second round does the same for the very first send, closing the screen right
            // after requesting the code.
            activity.requestCode(phone)
            close(activity)
        }
        idleUntil { phone in Backend.server.sentCodes }
        settle()
    }

    @Test
    fun passwordLoginOpensMainWithTheRightPasswordOnly() {
        passwordLogin("")
        assertEquals("请输入密码", lastToast())
        val wrong = passwordLogin("nope")
        // A wrong password leaves a toast carrying the server's code=10001 and starts no activity.
        idleUntil { lastToast()?.contains("code=10001") == true }
        assertNull(nextStarted(wrong))

        val right = passwordLogin(Backend.PASSWORD)
        idleUntil { right.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(right))

        right.tap(R.id.tv_sms_login)
    }

    private fun main(): MainActivity = launch(MainActivity::class.java)

    private fun MainActivity.mineTab(): MainActivity {
        // Index 3 of the pager is used as the mine tab, whose tv_phone these tests read.
        findViewById<ViewPager2>(R.id.viewPager).currentItem = 3
        idle()
        return this
    }

    @Test
    fun mainWithoutUserHandsOverToLogin() {
        val activity = main()
        // Without a signed-in user, the main screen starts the login screen and finishes itself.
        assertEquals(LoginActivity::class.java.name, nextStarted(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutReturnsToLogin() {
        Backend.signIn(phone)
        val activity = main().mineTab()
        assertEquals("138****5678", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
        activity.tap(R.id.tv_logout)
        assertEquals(LoginActivity::class.java.name, nextStarted(activity))
        // The default x makes this fail if the key is missing, so logout has to store userId as an
        // empty string.
        assertEquals("", userPrefs().getString("userId", "x"))
    }

    @Test
    fun nicknameChangeIsStoredAndShown() {
        Backend.signIn(phone)
        val screen = launch(ModifyNameActivity::class.java)
        screen.findViewById<EditText>(R.id.edit_name).setText("小鲸")
        screen.tap(R.id.ll_right_text)
        idleUntil { screen.isFinishing }
        // The server side is checked by a fresh password login, whose data carries the stored
        // nick_name.
        assertEquals("小鲸", Backend.call("/api/v1/user/login/password", mapOf("phone" to phone, "password" to Backend.PASSWORD))
            .getAsJsonObject("data").get("nick_name").asString)
        // Once a nickname is set, tv_phone shows it in place of the masked number.
        assertEquals("小鲸", main().mineTab().findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun nicknameAndAvatarTheServerRefusesAreNotKept() {
        Backend.signIn(phone)
        // A token the server does not accept makes both the name and the avatar change fail.
        userPrefs().edit().putString("token", "expired").commit()
        val name = launch(ModifyNameActivity::class.java)
        name.findViewById<EditText>(R.id.edit_name).setText("小鲸")
        name.tap(R.id.ll_right_text)
        idleUntil { name.isFinishing }
        assertEquals("修改失败", lastToast())
        chooseAvatar(2)
        assertEquals("修改失败", lastToast())
        assertEquals("", userPrefs().getString("nickname", ""))
        assertEquals("", userPrefs().getString("avatar", ""))
    }

    /** Picks the avatar at that place of the grid and confirms it. */
    private fun chooseAvatar(position: Int) {
        val screen = launch(UpdateAvatarActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.recyclerview)
        // RecyclerView only creates view holders during layout, so the grid is measured and laid
        // out at 1000 by 1000 pixels before the holder is looked up.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        screen.tap(R.id.ll_right_text)
        idleUntil { screen.isFinishing }
    }

    @Test
    fun avatarChangeIsStoredAndShown() {
        Backend.signIn(phone)
        chooseAvatar(2)
        // Grid position 2 is stored on the server as "2" and shown as default_header3.
        assertEquals("2", Backend.call("/api/v1/user/login/password", mapOf("phone" to phone, "password" to Backend.PASSWORD))
            .getAsJsonObject("data").get("avatar").asString)
        val avatar = main().mineTab().findViewById<ImageView>(R.id.image_header)
        assertEquals(R.drawable.default_header3, shadowOf(avatar.drawable).createdFromResId)
    }

    @Test
    fun accountRemovalCountsDownAndClearsTheUser() {
        Backend.signIn(phone)
        val screen = launch(UnRegisterActivity::class.java)
        assertEquals("138****5678", screen.findViewById<TextView>(R.id.tv_mobile).text.toString())
        screen.tap(R.id.btn_confirm_unregister)
        idle()
        // Removal needs the screen's button and then tv_confirm in the popup it opens; the tip is
        // read from the popup shown after that.
        shadowOf(screen.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        val tip = shadowOf(screen.application).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_unregister_tip)
        idleUntil { screen.isFinishing }
        assertEquals("注销成功", tip.text.toString())
        assertEquals("", userPrefs().getString("userId", "x"))
        // A second logoff has to be refused; the let maps 10004 onto 10001, so either code passes.
        assertEquals(10001, Backend.call("/api/v1/user/logoff", mapOf("user_id" to 1)).get("code").asInt.let { if (it == 10004) 10001 else it })
    }

    /**
     * Taps the removal button and then the popup's tv_confirm, and returns that confirm view so a
     * test can click it again.
     */
    private fun UnRegisterActivity.confirmRemoval(): View {
        tap(R.id.btn_confirm_unregister)
        idle()
        return shadowOf(application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_confirm).also { it.performClick() }
    }

    private fun UnRegisterActivity.tip() = shadowOf(application).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_unregister_tip)

    @Test
    fun accountRemovalTheServerRefusesCanBeTriedAgain() {
        Backend.signIn(phone)
        // The working token is kept so it can be put back for the second try.
        val token = userPrefs().getString("token", "")
        userPrefs().edit().putString("token", "expired").commit()
        val screen = launch(UnRegisterActivity::class.java)
        val confirm = screen.confirmRemoval()
        idle()
        val tip = screen.tip()
        idleUntil { tip.text.toString() == "注销失败" }
        assertFalse(screen.isFinishing)
        assertEquals(phone, userPrefs().getString("mobile", ""))

        userPrefs().edit().putString("token", token).commit()
        // The retry reuses the confirm view from the failed attempt, and the tip is read before
        // the lock is released.
        synchronized(Backend.server) {
            confirm.performClick()
            idle()
            assertEquals("a new try counts down from the start", "账号注销中...(5s)", tip.text.toString())
        }
        idleUntil { screen.isFinishing }
        assertEquals("注销成功", tip.text.toString())
    }

    @Test
    fun accountRemovalSlowerThanTheCountdownStillEnds() {
        Backend.signIn(phone)
        val screen = launch(UnRegisterActivity::class.java)
        synchronized(Backend.server) {
            screen.confirmRemoval()
            idle()
            val tipPopup = shadowOf(screen.application).latestPopupWindow
            // Ten seconds pass with the reply held. The countdown must hide its tip without
            // opening another popup, and the screen still finishes once the reply arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertSame("the countdown closes its tip once", tipPopup, shadowOf(screen.application).latestPopupWindow)
            assertFalse(tipPopup.isShowing)
        }
        idleUntil { screen.isFinishing }
        assertEquals("注销成功", screen.tip().text.toString())
        assertEquals("", userPrefs().getString("userId", "x"))
    }
}
