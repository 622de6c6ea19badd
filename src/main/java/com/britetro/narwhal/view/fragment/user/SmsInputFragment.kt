/*
 * Second step of SMS sign-in: it shows the masked phone number, collects the verification code and
 * exchanges it for a login. The number comes from AccountInfo.mobile, which the previous step
 * stores. The same value is sent with the code and used when a new code is requested. When the
 * code input reports completion, login posts the code. mockUser checks the HTTP status and the
 * body code and stores token and userId on AccountInfo. processLoginResponse then persists the
 * user and hands control back to LoginActivity. A 60-second CountDownTimer keeps resending
 * disabled until it finishes, and each successful resend starts it again.
 */
package com.britetro.narwhal.view.fragment.user

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.LoginAuthCodeBean
import com.britetro.narwhal.data.model.LoginResponse
import com.britetro.narwhal.data.model.SMSAuthBean
import com.britetro.narwhal.data.model.SimpleResponse
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.utils.Logger
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.utils.UIUtil
import com.britetro.narwhal.view.activities.LoginActivity
import com.britetro.narwhal.view.custom.VerifyCodeEditText
import com.goodsnow.data.net.network.HttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmsInputFragment : BaseFragment(R.layout.view_verify_code) {
    lateinit var verificationCodeInput: VerifyCodeEditText

    lateinit var tvRetryCountdown: TextView
    lateinit var tvErrorTip: TextView
    lateinit var tvMaskMobile: AppCompatTextView
    /**
     * initTimer creates this, and setupViews calls initTimer from onViewCreated. A new timer is
     * only made after the old one has finished, because the resend listener is attached in
     * onFinish, so onDestroy only needs to cancel the current one.
     */
    lateinit var timer: CountDownTimer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    /**
     * The middle four digits are masked only when the number has exactly 11 characters. For
     * example, 13812345678 becomes 138****5678 after the prefix text. A null value or any other
     * length is returned without the prefix or mask.
     */
    fun getMaskMobile(): String? {
        var msg: String? = AccountInfo.mobile
        if (msg != null && msg.length == 11) {
            msg = "验证码已发送到" + msg.replaceRange(3, 7, "****")
        }
        return msg
    }

    fun setupViews(view: View) {
        tvRetryCountdown = view.findViewById(R.id.retry_count_down)
        tvErrorTip = view.findViewById(R.id.error_tip)
        tvMaskMobile = view.findViewById(R.id.tv_mobile_mask)
        tvMaskMobile.text = getMaskMobile()
        verificationCodeInput = view.findViewById<VerifyCodeEditText>(R.id.verify_code)
        verificationCodeInput.setOnVerifyCodeChangedListener(object :
            VerifyCodeEditText.OnVerifyCodeChangedListener {
            // Any edit hides the error tip that a failed login made visible.
            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                tvErrorTip.visibility = View.INVISIBLE
            }

            // This fires once all digits are entered, and the code goes straight to login with no
            // confirm step.
            override fun onInputCompleted(s: CharSequence) {
                Log.d("sms", "onInputCompleted -> s:" + s)
                login(s.toString(), AccountInfo.mobile)
            }
        })

        initTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    private fun initTimer() {
        // Clearing the listener and greying the text disables resending while the countdown runs;
        // onFinish restores both.
        tvRetryCountdown.setOnClickListener(null)
        tvRetryCountdown.setTextColor(resources.getColor(R.color.color_BCBBC3))
        // The timer ticks each second for 60 s, and the label uses integer division, so 59999 ms
        // shows 59.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvRetryCountdown.text = "重新获取（${millisUntilFinished / 1000}s）"
            }

            override fun onFinish() {
                tvRetryCountdown.text = "重新获取"
                tvRetryCountdown.setTextColor(resources.getColor(R.color.color_theme))
                tvRetryCountdown.setOnClickListener { getSms() }
            }

        }
        timer.start()
    }

    /**
     * This requests a new code for the number stored in AccountInfo.mobile, passing the same 1
     * that SmsLoginFragment sends with the first request.
     */
    fun getSms() {
        val mobile = AccountInfo.mobile
        val smsAuthBean = SMSAuthBean(1, mobile)
        HttpClient.BLUE_UP_API.sendSMS(smsAuthBean).enqueue(
            object : Callback<SimpleResponse> {
                override fun onResponse(
                    call: Call<SimpleResponse>,
                    response: Response<SimpleResponse>
                ) {
                    processResponse(call, response)
                }

                // A network failure is only logged; the retry link stays clickable because
                // initTimer is not called.
                override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                    Logger.e("login", t.message.toString())
                    t.printStackTrace()
                }
            })
    }

    fun processResponse(
        call: Call<SimpleResponse>,
        response: Response<SimpleResponse>
    ) {
        // A screen left before the reply has nothing to show it on.
        if (!isAdded) return
        // Only body code 0 counts as sent; initTimer then disables the link again and restarts the
        // 60 s countdown. A null body falls into the else branch, which shows and logs the body's
        // text.
        if (response.body()?.code == 0) {
            ToastUtil.show("发送验证码成功", requireActivity())
            initTimer()
        } else {
            ToastUtil.show(response.body().toString(), requireActivity())
            Logger.e("sms", response.body().toString())
        }
    }

    fun login(verifyCode: String, mobile: String) {
        // The typed code goes through toInt, so leading zeros do not survive in the request, e.g.
        // 012345 is sent as 12345.
        val loginAuthCodeBean = LoginAuthCodeBean(mobile, verifyCode.toInt())
        HttpClient.BLUE_UP_API.loginWithCode(loginAuthCodeBean).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // On a transport failure the error tip is shown, and the next edit in the code
                // field hides it again.
                if (!isAdded) return
                tvErrorTip.visibility = View.VISIBLE
                ToastUtil.show("登录失败", requireActivity())
            }

            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                mockUser(call, response, mobile, false)
            }
        })
    }

    fun mockUser(
        call: Call<LoginResponse>,
        response: Response<LoginResponse>,
        mobile: String,
        mock: Boolean
    ) {
        if (mock) {
            AccountInfo.token = "a"
            AccountInfo.userId = "123"
            AccountInfo.mobile = "13000000000"
            SPUtil.saveUser("a", "123", "13000000000")
            (activity as LoginActivity).returnToMain()
            return
        }

        // The reply can arrive after the fragment is detached; returning here keeps
        // requireActivity and the view fields from being used on a screen that is gone.
        if (!isAdded) return
        // Success needs both HTTP 200 and body code 0. The token falls back to an empty string
        // while userId may stay null. Otherwise the toast shows both values, e.g. r=200, c=1, and
        // the error tip appears.
        if (response.code() == 200 && response.body()?.code == 0) {
            AccountInfo.token = response.body()?.token ?: ""
            AccountInfo.userId = response.body()?.userInfo?.userId
            processLoginResponse(call, response, mobile)
            // The keyboard is hidden after processLoginResponse has already asked LoginActivity to
            // return to the main screen.
            UIUtil.hideSoftKeyboard(requireActivity(), verificationCodeInput)
        } else {
            tvErrorTip.visibility = View.VISIBLE
            ToastUtil.show("r=${response.code()}, c=${response.body()?.code}", requireActivity())
        }
    }

    fun processLoginResponse(
        call: Call<LoginResponse>, response: Response<LoginResponse>,
        mobile: String
    ) {
        // Coming from mockUser, body code 0 is already confirmed, so this branch saves the token,
        // the userId (empty if absent) and the mobile passed in before leaving the login flow.
        if (response.body()?.code == 0) {
            ToastUtil.show("登录成功", requireActivity())
            SPUtil.saveUser(
                response.body()?.token ?: "",
                response.body()?.userInfo?.userId ?: "",
                mobile
            )
            (activity as LoginActivity).returnToMain()
        } else {
            ToastUtil.show(response.body().toString(), requireActivity())
            ToastUtil.show("登录成功", requireActivity())
            SPUtil.saveUser(
                "",
                "",
                ""
            )
            (activity as LoginActivity).returnToMain()
        }
    }
}
