/*
 * Runs the launch screen. onCreate uses the stored open times to choose between two paths: a
 * three-page welcome pager for a first open or a gap of more than 30 days, or a single
 * random-picture page that a 2-second timer closes. Either path fills views, which MyPagerAdapter
 * then shows in the ViewPager. Each time the window gains focus, a full-screen consent popup
 * appears until the user confirms. Confirming saves the choice and starts a 5-second timer that
 * moves through the welcome pages, while cancelling kills the process. Timer ends, page taps and
 * the begin button all lead to gotoMain, which acts only once.
 */
package com.britetro.narwhal.view.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.map.view.MapHelper
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.view.adapter.MyPagerAdapter
import com.britetro.narwhal.view.fragment.user.AccountInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random

class SplashActivity : BaseActivity(R.layout.activity_splash) {

    private lateinit var mViewPager: ViewPager
    var popWnd: PopupWindow? = null
    /**
     * Pages given to MyPagerAdapter in onCreate: three from firstOpenShow or one from the short
     * path. They must be added before the adapter is built.
     */
    private val views = ArrayList<View>(2)
    /**
     * Set by the first gotoMain call, so that later timer ends or taps return early instead of
     * starting a second activity.
     */
    private val hasClick = AtomicBoolean(false)
    /**
     * Opened in WebViewActivity when the privacy policy link in the consent text is tapped;
     * userUrl works the same for the service agreement link.
     */
    val privacyUrl = "https://www.sample-app.example/privacy_agreement"  //隐私政策链接
    val userUrl = "https://www.sample-app.example/user_agreement"  //用户服务协议链接
    /**
     * Drawable ids that loadIds fills. One is picked at random for the picture page, so loadIds
     * must run first; with an empty list, nextInt would throw.
     */
    private val viewIds = arrayListOf<Int>()


    /**
     * Returning null means this screen supplies no title bar view.
     */
    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun showContent() {
    }

    override fun showErrorView() {
    }

    /**
     * Guard flags checked before the timer moves the pager. onPageSelected clears them when page 0
     * or 1 is selected.
     */
    private val hasPage1Scroll = AtomicBoolean(false)
    private val hasPage2Scroll = AtomicBoolean(false)
    /**
     * Starts true and is cleared on the first qualifying tick, so the move to the second page
     * happens at most once per timer.
     */
    private val hasFirst = AtomicBoolean(true)

    /**
     * 注册并新建1个倒计时 CountDownTimer
     * 用户确认合规弹窗后开启此计时器
     */
    private fun registerCountdownFirstOpen() {
        // Ticks about once a second for 5 s. The first tick with 3000 ms or less left (about 2 s
        // in) moves page 0 to page 1, and onFinish at 5 s moves page 1 to page 2. Each move
        // happens only if the pager is still on the expected page.
        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                //剩余3秒时滑到第二页
                if (millisUntilFinished <= 3000 && hasFirst.get()) {
                    hasFirst.set(false)

                    // The pager is looked up on every tick and treated as nullable, so a missing
                    // view skips the move instead of throwing.
                    val viewPager = findViewById<ViewPager>(R.id.viewpager)
                    val index = viewPager?.currentItem
                    if (!hasPage1Scroll.get() && index != null && index == 0) {
                        viewPager?.setCurrentItem(1, true)
                        hasPage1Scroll.set(false)
                    }
                }
            }

            override fun onFinish() {
                val viewPager = findViewById<ViewPager>(R.id.viewpager)
                val index = viewPager?.currentItem
                if (index != null && index == 1 && !hasPage2Scroll.get()) {
                    hasPage2Scroll.set(false)
                    viewPager?.setCurrentItem(2, true)
                }
            }
        }.start()
    }

    /**
     * 首次打开或超过30天未打开时显示欢迎界面
     */
    private fun firstOpenShow() {
        // Builds the welcome pages: an intro page, a random-picture page, and a last page where a
        // tap or the begin button leaves through gotoMain.
        val view1 = View.inflate(this, R.layout.splash_view1, null)
        val view2 = View.inflate(this, R.layout.splash_view2, null)
        val img = view2.findViewById<ImageView?>(R.id.image_container)
        // With a time-based seed, nextInt(size) gives an index from 0 to size minus 1, for example
        // 0..18 for the 19 ids added by loadIds.
        img.setImageResource(viewIds[Random(System.currentTimeMillis()).nextInt(viewIds.size)])

        val view3 = View.inflate(this, R.layout.splash_view3, null)
        view3.setOnClickListener {
            gotoMain()
        }
        view3.findViewById<Button>(R.id.begin).setOnClickListener {
            gotoMain()
        }

        // The order of these adds fixes the page indices 0, 1 and 2 that the countdown timer
        // checks.
        views.add(view1)
        views.add(view2)
        views.add(view3)

        //页面切换监听器
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Selecting page 0 or 1 clears the guard flags; page 2 leaves them unchanged.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> hasPage1Scroll.set(false)
                    1 -> {
                        hasPage2Scroll.set(false)
                        hasPage1Scroll.set(false)
                    }
                }
            }

        })
    }

    /**
     * onCreate calls this once, before any page is built. A second call would add every id again.
     */
    private fun loadIds() {
        viewIds.add(R.drawable.changming)
        viewIds.add(R.drawable.guangcheng)
        viewIds.add(R.drawable.guifang)
        viewIds.add(R.drawable.guodong)
        viewIds.add(R.drawable.jiannian)
        viewIds.add(R.drawable.jiawei)
        viewIds.add(R.drawable.jiaxu)
        viewIds.add(R.drawable.lvke)
        viewIds.add(R.drawable.shurui)
        viewIds.add(R.drawable.siqi)
        viewIds.add(R.drawable.tianshu)
        viewIds.add(R.drawable.xiaowei)
        viewIds.add(R.drawable.xiaoyan)
        viewIds.add(R.drawable.xuanwei)
        viewIds.add(R.drawable.yueyan)
        viewIds.add(R.drawable.yutao)
        viewIds.add(R.drawable.zhichun)
        viewIds.add(R.drawable.zhilong)
        viewIds.add(R.drawable.zhongyu)

    }

    /**
     * 判断是首次打开第一个界面
     * 首次打开，还是非首次打开，还是三十天后打开
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取打开时间
        val firstOpenTime = SPUtil.getFirstOpenTime()

        loadIds()
        when {
            // A stored 0 means no first-open time has been saved, so the full welcome is shown.
            firstOpenTime == 0L -> {
                //首次打开
                firstOpenShow()
            }
            else -> {
                val userOpenTime = SPUtil.getUserOpenTime()
                val elapsed = System.currentTimeMillis() - userOpenTime

                // 2592000000 ms is 30 × 24 × 3600 × 1000, which is 30 days since the last recorded
                // open. For example, a 31-day gap shows the full welcome again, while a 29-day gap
                // takes the short path.
                if (elapsed > 2592000000L) {
                    //超过30天
                    firstOpenShow()
                } else {
                    // Single picture page. A tap or the 2-second timer leaves, whichever comes
                    // first, and hasClick stops the other one from acting.
                    val view2 = View.inflate(this, R.layout.splash_view2, null)
                    val img = view2.findViewById<ImageView?>(R.id.image_container)
                    img.setImageResource(viewIds[Random(System.currentTimeMillis()).nextInt(viewIds.size)])
                    view2.setOnClickListener {
                        gotoMain()
                    }
                    views.add(view2)
                    beginCountDown()
                }
            }
        }

        // The adapter is set only after one of the branches above has filled views.
        mViewPager = findViewById(R.id.viewpager)

        mViewPager.adapter = MyPagerAdapter(views)
        // This is saved on every launch, so the 30-day check counts from the most recent launch,
        // not the first.
        SPUtil.saveUserOpenTime(System.currentTimeMillis())

        MapHelper.updatePrivacy(this)
    }


    /**
     * 开始2s 计时器
     */

    private fun beginCountDown() =
        object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            // Fires once after 2 s; the ticks do nothing.
            override fun onFinish() {
                gotoMain()

            }
        }.start()


    override fun onResume() {
        super.onResume()
    }


    /**
     * 启动页突出合规性弹窗
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // This runs every time the window regains focus, for example after coming back from a page
        // a link opened, so showConfirmPopupView must guard against showing twice.
        if (hasFocus) {
            showConfirmPopupView()
        }
    }


    fun showConfirmPopupView() {

        if (SPUtil.getUserConfirm() == 1) {
            //已经点击过确定
            return
        }
        // If a popup is still on screen, nothing new is created; a dismissed popup is replaced by
        // a new one.
        popWnd?.let {
            if (it.isShowing) {
                return
            }
        }


        popWnd = PopupWindow(this)
        val view = View.inflate(this, R.layout.dialog_hegui, null)

        val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)

        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)

        val text =
            "本应用尊重并保护所有用户的个人隐私权，为了给您提供更准确、更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。可阅读《隐私政策》和《用户服务协议》"
        // The span offsets below (66 to 72, and 73 to the end) are fixed character positions in
        // this text. If the wording changes, they must be updated, or the colour and taps land on
        // the wrong characters.
        val spannableString = SpannableString(text)  //将我们的文本转换为spannableString

        //隐私政策
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#0f7dff")),
            66,
            72,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )  //Spannable.SPAN_EXCLUSIVE_EXCLUSIVE 前后均不包含   再设置点击
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the colour from the ForegroundColorSpan but drops the default link
                    // underline.
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {

                    openWebViewFromUrl(privacyUrl, "隐私政策")

                }

            },
            66,
            72,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //用户服务协议
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#0f7dff")),
            73,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {

                    openWebViewFromUrl(userUrl, "用户服务协议")
                }

            },
            73,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        // LinkMovementMethod sends taps to the ClickableSpans; without it the text is coloured but
        // not clickable. The transparent highlight hides the tap background.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
        tvMessage.highlightColor = resources.getColor(android.R.color.transparent)
        tvMessage.text = spannableString


        tvConfirm.setOnClickListener {
            if (popWnd!!.isShowing) {
                popWnd!!.dismiss()

                // On confirm, the popup is dismissed and the 5-second page timer starts. Then the
                // time and the flag that showConfirmPopupView checks are stored, so the popup does
                // not appear again.
                registerCountdownFirstOpen()

                SPUtil.saveUserFirstOpen(System.currentTimeMillis())
                SPUtil.saveUserConfirm(1)
            }
        }

        tvCancel.setOnClickListener {
            if (popWnd!!.isShowing) {
                // Declining ends the process at once. Nothing is saved, so the popup returns on
                // the next launch.
                popWnd!!.dismiss()
                //退出应用
                Process.killProcess(Process.myPid())
            }
        }

        popWnd!!.contentView = view
        popWnd!!.setBackgroundDrawable(null)
        // Sized from the default display metrics, so the popup covers the whole screen over the
        // decor view.
        popWnd!!.width = getScreenWidth(this)
        popWnd!!.height = getScreenHeight(this)

        popWnd!!.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)

    }

    public fun openWebViewFromUrl(url: String, title: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        // The url and title are passed as extras under these keys for WebViewActivity to read.
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent);
    }


    private fun getScreenWidth(context: Activity): Int {
        // Fills DisplayMetrics from the default display of the window manager; getScreenHeight
        // reads heightPixels the same way.
        val outMetrics = DisplayMetrics()
        (context.getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            outMetrics
        )
        return outMetrics.widthPixels
    }

    private fun getScreenHeight(context: Activity): Int {
        val outMetrics = DisplayMetrics()
        (context.getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            outMetrics
        )
        return outMetrics.heightPixels
    }

    /**
     * 首次使用后 登录过的，自动进入主界面
     */
    fun gotoMain() {
        // The flag is read and then set, so every call after the first returns before starting an
        // activity.
        if (hasClick.get()) return
        hasClick.set(true)
        // Null stored values become empty strings before AccountInfo.isValid chooses between the
        // main screen and login.
        AccountInfo.token = SPUtil.getToken() ?: ""
        AccountInfo.userId = SPUtil.getUserId() ?: ""
        AccountInfo.mobile = SPUtil.getMobile() ?: ""
        if (AccountInfo.isValid()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Finishing removes the splash screen, so Back from the next screen does not return to it.
        finish()
    }
}
