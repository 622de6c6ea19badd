/*
 * Base for activities. On creation it lets the window draw behind transparent status and
 * navigation bars and keeps a weak reference to itself. On each resume it hands the subclass's
 * title bar view, if there is one, to initView. Subclasses supply the title bar lookup and the
 * error and content callbacks.
 */
package com.britetro.narwhal.view.activities

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * <p>
 *     说明:baseActivity类,所有activity必须继承此类
 * </p>
 */
abstract class BaseActivity(layoutResID: Int) : AppCompatActivity(layoutResID) {

    /** Activity context */
    lateinit var weakContext: WeakReference<Activity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the window exists; subclasses may override it to leave the
        // system bars as they are.
        hideStatusBar()
        weakContext = WeakReference(this@BaseActivity)
    }

    open fun hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // The layout flags let content extend under both bars, and the light flag requests
            // dark status bar icons.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onResume() {
        super.onResume()
        val titleBarInstance = getTitleBarInstance()
        if (titleBarInstance != null) {
            initView(titleBarInstance)
        }
    }

    fun startLoading() {
    }

    fun stopLoading() {
    }

    abstract fun getTitleBarInstance(): View?

    private fun initView(titleBar: View) {
    }

    abstract fun showErrorView()

    abstract fun showContent()

}
