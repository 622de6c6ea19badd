/*
 * Runs the app's main screen: a pager of pages from MainViewPager2Adapter that cannot be swiped,
 * tied to a bottom TabLayout through TabHelper. TabHelper gives each tab its icon and label and
 * swaps between the normal and selected icons. Each page change tells the page left and the page
 * entered through onSelected, and records the earlier position so navigateBack can select that tab
 * again. The tab bar hides while FullScreenEvent reports full screen, from onCreate until
 * onDestroy. onResume sends the user to LoginActivity when no user id is stored.
 */
package com.britetro.narwhal.view.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import com.britetro.narwhal.R
import com.britetro.narwhal.framework.AppLifecycle
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.modules.map.view.MapHelper
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.view.adapter.MainViewPager2Adapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import androidx.viewpager2.widget.ViewPager2
import com.umeng.socialize.UMShareAPI

class MainActivity : BaseActivity(R.layout.activity_main) {

    override fun getTitleBarInstance(): View? {
        return null
    }

    /**
     * Kept in a field so the very same instance is passed to both subscribe and unsubscribe.
     */
    private val fullScreenListener: (Boolean) -> Unit = { isFull: Boolean ->
        findViewById<TabLayout>(R.id.mainTab).visibility = if (isFull) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupView()
        FullScreenEvent.subscribe(fullScreenListener)
        MapHelper.preparePermission(activity = this) {

        }
    }

    override fun showContent() {

    }

    override fun showErrorView() {

    }

    override fun onStart() {
        super.onStart()
        AppLifecycle.transform(AppLifecycle.LifeState.MainStart, this)
    }

    override fun onStop() {
        super.onStop()
        AppLifecycle.transform(AppLifecycle.LifeState.MainStop, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        FullScreenEvent.unsubscribe(fullScreenListener)
    }

    private fun setupView() {
        // With swiping off, pages change only by tapping a tab or through navigateBack.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).adapter = MainViewPager2Adapter(this)
        // The map page holds the presenters that open the detail sheets for every tab, so no page
        // is let go.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 3

        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // the pager adapter tags its fragments as "f" + position; the page just left is
                // told first
                val previous =
                    supportFragmentManager.findFragmentByTag("f$navigateCurrentPosition") as? BaseFragment
                // The cast yields null when no fragment has that tag yet, so nothing is told.
                previous?.onSelected(false)
                val current =
                    supportFragmentManager.findFragmentByTag("f$position") as? BaseFragment
                current?.run {
                    onSelected(true)
                    // Set again on each selection, so whichever page is shown can return to the
                    // tab that was shown before it.
                    navigateBack = {
                        this@MainActivity.navigateBack()
                    }
                }

                // Example: moving from position 1 to 3 leaves back 1 and current 3. navigateBack
                // then selects tab 1, which runs this callback again and leaves back 3 and current
                // 1.
                navigateBackPosition = navigateCurrentPosition
                navigateCurrentPosition = position
            }
        })

        TabHelper.init(
            findViewById<TabLayout>(R.id.mainTab),
            findViewById<ViewPager2>(R.id.viewPager),
            this
        )
    }

    /**
     * At -1, getTabAt returns null, so navigateBack does nothing until a page change has been
     * recorded.
     */
    private var navigateBackPosition = -1
    /**
     * The first onPageSelected treats this value as the page being left.
     */
    private var navigateCurrentPosition = 1

    internal fun navigateBack() {
        val tab = findViewById<TabLayout>(R.id.mainTab).getTabAt(navigateBackPosition)
        tab?.select()
    }

    object TabHelper {
        /**
         * Entries are read by pager position, so their order is the tab order. The list needs at
         * least as many entries as the adapter has pages.
         */
        private val mainTabConfigs = arrayListOf(
            TabConfig(R.drawable.ic_main_tab_map_normal, R.drawable.ic_main_tab_map_selected, "地图"),
            TabConfig(R.drawable.ic_main_tab_activity_normal, R.drawable.ic_main_tab_activity_selected, "珊瑚保护"),
            TabConfig(R.drawable.ic_main_tab_toolbox_normal, R.drawable.ic_main_tab_toolbox_selected, "工具箱"),
            TabConfig(R.drawable.ic_main_tab_mine_normal, R.drawable.ic_main_tab_mine_selected, "我的")
        )

        fun init(tabLayout: TabLayout, viewPager: ViewPager2, activity: AppCompatActivity) {
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The tag is set by the mediator below. A tab without a TabConfig tag keeps
                    // its current icon.
                    val config = (tab?.tag as? TabConfig)
                    if (config != null) {
                        tab.icon = AppCompatResources.getDrawable(activity, config.selectedIcon)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val config = (tab?.tag as? TabConfig)
                    if (config != null) {
                        tab.icon = AppCompatResources.getDrawable(activity, config.normalIcon)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
            // The mediator runs this block for each position. attach needs the pager to have an
            // adapter already, which setupView sets before calling init.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                val config = mainTabConfigs[position]
                tab.tag = config
                // Every tab starts with the normal icon. The listener added above swaps it once
                // that tab is selected.
                tab.icon = AppCompatResources.getDrawable(activity, config.normalIcon)
                tab.text = config.text
            }.attach()
        }
    }

    data class TabConfig(
        @DrawableRes
        val normalIcon: Int,
        @DrawableRes
        val selectedIcon: Int,
        val text: String
    )

    override fun onResume() {
        super.onResume()

        /**
         * This check runs on every resume, so a user id cleared while away sends the user to login
         * on return, and this screen closes.
         */
        if (TextUtils.isEmpty(SPUtil.getUserId())) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to UMShareAPI so that its flows started from this activity get their
        // answer.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
