/*
 * Hosts the login flow in the login_content container. The SMS login fragment is added first as
 * the root, and the SMS input and password login fragments replace it. The title bar's back and
 * close buttons, like returnSMSLogin, pop the fragment back stack or finish the activity when the
 * stack is empty. Returning null for the title bar skips the base initView, and the empty
 * hideStatusBar override leaves the system bars unchanged.
 */
package com.britetro.narwhal.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import com.britetro.narwhal.R
import com.britetro.narwhal.view.custom.TitleBarView
import com.britetro.narwhal.view.fragment.user.PasswordLoginFragment
import com.britetro.narwhal.view.fragment.user.SmsInputFragment
import com.britetro.narwhal.view.fragment.user.SmsLoginFragment

/**
 * <p>
 *     说明:登录页面
 * </p>
 */
class LoginActivity : BaseActivity(R.layout.activity_login) {
    private lateinit var mLoginFragment: SmsLoginFragment
    private lateinit var smsFragment: SmsInputFragment
    private lateinit var mPasswordLoginFragment: PasswordLoginFragment
    private lateinit var mFM: FragmentManager
    private var mobile: String? = null
    private lateinit var titleBar: TitleBarView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar = findViewById(R.id.title_bar)
        titleBar.showLeftBack()
        titleBar.hideRightClose()
        titleBar.getLeftBackView().setOnClickListener {
            // Pops one fragment if the back stack has any entry; with an empty stack the activity
            // closes.
            if (!popFragmentBack()) {
                finish()
            }
        }
        titleBar.getRightCloseView().setOnClickListener {
            if (!popFragmentBack()) {
                finish()
            } else {
                // The password screen swaps back for close, so after popping the original back
                // button is restored.
                titleBar.showLeftBack()
                titleBar.hideRightClose()
            }
        }
        showSMSLoginFragment()
    }

    fun showSMSLoginFragment() {
        mFM = this.supportFragmentManager
        mLoginFragment = SmsLoginFragment()
        val ft = mFM.beginTransaction()
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
        // Added without a back-stack entry, so popping never removes this root fragment.
        ft.add(R.id.login_content, mLoginFragment)
        ft.commitAllowingStateLoss()
    }

    fun returnSMSLogin() {
        if (!popFragmentBack()) {
            finish()
        } else {
            titleBar.showLeftBack()
            titleBar.hideRightClose()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key code 0 requests a pop and consumes the event even when nothing was popped; other
        // keys go to the superclass.
        if (keyCode == 0) {
            popFragmentBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun popFragmentBack(): Boolean {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // popBackStack is asynchronous, so true means a pop was queued, not that it has
            // finished.
            supportFragmentManager.popBackStack()
            return true
        }
        return false
    }


    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun hideStatusBar() {
    }

    fun returnToMain() {
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        // Finishing removes the login screen so pressing back from MainActivity does not return to
        // it.
        finish()
    }

    override fun showErrorView() {

    }

    override fun showContent() {

    }

    fun showSmsFragment() {
        mFM = this.supportFragmentManager
        smsFragment = SmsInputFragment()
        val ft = mFM.beginTransaction()
        // The first pair animates this forward replace; the second pair plays when the transaction
        // is popped.
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out)
        ft.replace(R.id.login_content, smsFragment)
        ft.commitAllowingStateLoss()
        ft.addToBackStack(null)
    }

    fun showPasswordLoginFragment() {
        mFM = this.supportFragmentManager
        mPasswordLoginFragment = PasswordLoginFragment()
        val ft = mFM.beginTransaction()
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out)
        ft.replace(R.id.login_content, mPasswordLoginFragment)
        ft.commitAllowingStateLoss()
        ft.addToBackStack(null)
        titleBar.showRightClose()
        titleBar.hideLeftBack()
    }
}
