package com.britetro.narwhal.view.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.LogoffBean
import com.britetro.narwhal.data.model.SimpleResponse
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.UIUtil
import com.britetro.narwhal.view.custom.TitleBarView
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen for the account logoff request; the handler drives a seconds countdown shown in a tip
 * popup while the request runs.
 */
class UnRegisterActivity : BaseActivity(R.layout.activity_unregister), Handler.Callback {

    private lateinit var titleBar: TitleBarView
    private lateinit var btnConfirmUnregister : Button
    private lateinit var mTvMobile : TextView
    private lateinit var mTvTip : TextView
    private lateinit var handler: Handler
    private var mTipPop : PopupWindow? = null
    private var mConfirmPop : PopupWindow? = null
    private val success = "注销成功"
    private var timeCountDown = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper(), this)

        titleBar = findViewById(R.id.title_bar)
        titleBar.apply {
            showMiddleTitle("申请注销账号")
            showLeftBack()
            hideRightClose()
            getLeftBackView().setOnClickListener {
                finish()
            }
        }
        btnConfirmUnregister = findViewById(R.id.btn_confirm_unregister)
        btnConfirmUnregister.setOnClickListener {
            showUnRegisterPopupView()
        }

        mTvMobile = findViewById(R.id.tv_mobile)
        mTvMobile.text = UIUtil.getMaskPhone(SPUtil.getMobile())
    }

    override fun hideStatusBar() {
    }

    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun showContent() {
    }

    override fun showErrorView() {
    }

    /**
     * Confirm sends the request but leaves this popup open; only Cancel dismisses it.
     */
    fun showUnRegisterPopupView(){
        val popWindow = PopupWindow(this)
        mConfirmPop = popWindow
        val view = View.inflate(this, R.layout.unregister_popwindow, null)
        val tvConfirm : TextView = view.findViewById(R.id.tv_confirm)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        tvConfirm.setOnClickListener {
            requestUnRegister()
        }
        tvCancel.setOnClickListener {
            if (popWindow.isShowing) {
                popWindow.dismiss()
            }
        }
        popWindow.contentView = view
        popWindow.setBackgroundDrawable(null)
        popWindow.width = UIUtil.dp2px(this, 260.0f)
        popWindow.height = UIUtil.dp2px(this, 130.0f)
        popWindow.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
    }

    fun requestUnRegister(){
        val userId = SPUtil.getUserId()
        if (!TextUtils.isEmpty(userId)) {
            // toInt throws if the stored id is not a decimal integer.
            val bean = userId?.let { LogoffBean(it.toInt()) }
            bean?.let {
                // The countdown starts afresh before the request is enqueued, so the tip popup is
                // up before any result message can arrive and no earlier tick goes on.
                timeCountDown = 5
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(1)
                HttpClient.BLUE_UP_API.logoff(it).enqueue(object : Callback<SimpleResponse> {
                    override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                        // Only a reply with code 0 is reported as success.
                        handler.sendEmptyMessage(if (response.body()?.code == 0) 2 else 3)
                    }

                    override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                        handler.sendEmptyMessage(3)
                    }

                })
            }
        }
    }

    /**
     * A null or empty tipText means a countdown tick; any other text is a result, which shows the
     * tip popup again if the countdown has closed it. The first call, or a tick while the tip popup
     * is not showing, builds and shows the popup instead of updating its text.
     */
    fun showCountDownToast(tipSeconds : Int, tipText: String?){
        val tipPop = mTipPop
        if (tipPop != null) {
            if (!tipPop.isShowing && !TextUtils.isEmpty(tipText)) {
                tipPop.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
            }
            if (tipPop.isShowing) {
                if (TextUtils.isEmpty(tipText)) {
                    if (tipSeconds > 0) {
                        mTvTip.text = "账号注销中...($tipSeconds" + "s)"
                    } else {
                        tipPop.dismiss()
                        handler.removeCallbacksAndMessages(null)
                        return
                    }
                } else {
                    mTvTip.text = tipText
                    // Only the exact success text clears the stored user and closes the screen; a
                    // failure text stays visible and the screen remains open.
                    if (TextUtils.equals(success, tipText)) {
                        handler.removeCallbacksAndMessages(null)
                        SPUtil.saveUser("","","")
                        finish()
                    }
                }
                return
            }
        }
        val popWindow = PopupWindow(this)
        mTipPop = popWindow
        val view = View.inflate(this, R.layout.unregister_tip_pop, null)
        mTvTip = view.findViewById(R.id.tv_unregister_tip)

        popWindow.contentView = view
        popWindow.setBackgroundDrawable(null)
        popWindow.width = UIUtil.dp2px(this, 260.0f)
        popWindow.height = UIUtil.dp2px(this, 40.0f)
        popWindow.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Message 1 repeats every 1000 ms and counts timeCountDown down; 2 (response) and 3 (failure)
     * stop it. Each path clears all pending messages so no further tick runs after a result. A
     * result that comes after the screen is destroyed is dropped.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (isDestroyed) return true
        when(msg.what){
            1 ->{
                // Shows the current value before decrementing, so starting from 5 the tip reads
                // 5s, 4s, ... and the popup closes on the tick where the value reaches 0, the last
                // tick.
                showCountDownToast(timeCountDown, null)
                timeCountDown--
                if (timeCountDown >= 0) handler.sendEmptyMessageDelayed(1, 1000)
            }
            2 ->{
                showCountDownToast(timeCountDown, success)
                handler.removeCallbacksAndMessages(null)
            }
            3 ->{
                showCountDownToast(timeCountDown, "注销失败")
                handler.removeCallbacksAndMessages(null)
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending ticks so none run after the activity is destroyed, and closes the popups.
        handler.removeCallbacksAndMessages(null)
        mTipPop?.dismiss()
        mConfirmPop?.dismiss()
    }
}
