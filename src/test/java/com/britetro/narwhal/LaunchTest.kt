/*
 * Launches the manifest's launcher activity from the system's launch intent, prints the visible
 * texts of the screen and of the latest popup, and writes a PNG of the decor view to
 * target/screen.png. NATIVE graphics mode is used so drawing the decor view fills real pixels. The
 * test then checks three welcome pages and the consent popup, and confirms that accepting it
 * writes the confirm flag and a first_open time to the user prefs.
 */
package com.britetro.narwhal

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.britetro.narwhal.view.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches the manifest's launcher activity as the phone would, prints
 * what the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun firstLaunchShowsWelcomePagesAndConsentPopup() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        assertEquals(SplashActivity::class.java, launcher)

        val activity = launch(launcher, launch)
        // The focus callback is called directly, and the popup is read only after this call and
        // idle().
        activity.onWindowFocusChanged(true)
        idle()
        val popup = shadowOf(activity.application).latestPopupWindow
        println("== screen: " + texts(activity.window.decorView).joinToString(" | "))
        println("== popup: " + texts(popup.contentView).joinToString(" | "))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use {
            val screen = activity.window.decorView
            // createBitmap throws if the decor view has not been laid out and has zero width or
            // height.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        assertEquals(3, activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        val user = userPrefs()
        assertEquals(1, user.getInt("confirm", 0))
        assertTrue(user.getLong("first_open", 0) > 0)
    }

    /**
     * Walks the tree recursively. Buttons are TextViews and count too; empty or hidden texts are
     * dropped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
