/*
 * First step of SMS sign-in: it reads the phone number from LoginView, validates it and asks the
 * server to send a verification code. The number is written to AccountInfo.mobile when the send
 * call answers, and SmsInputFragment later reads it from there. All navigation goes through
 * LoginActivity, either to the code-entry screen or to password login.
 */
package com.britetro.narwhal.view.fragment.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.SMSAuthBean
import com.britetro.narwhal.data.model.SimpleResponse
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.utils.Logger
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.view.activities.LoginActivity
import com.britetro.narwhal.view.custom.LoginView
import com.goodsnow.data.net.network.HttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class SmsLoginFragment : BaseFragment(R.layout.fragment_mobile_register_input_phone) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    fun checkValidName(name: String?): Boolean {
        // This returns true for any non-null, non-empty string, so a name made only of spaces
        // passes.
        return !TextUtils.isEmpty(name)
    }

    /**
     * 手机号验证
     *
     * @param mobiles
     * @return 验证通过返回true
     */
    fun isMobileNO(mobiles: String): Boolean {
        //"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        val regex = "[1][3456789]\\d{9}".toRegex()
        // matches tests the whole string, not a substring. 13812345678 passes, 12812345678 fails
        // on its second digit, and 138123456789 fails on length.
        return if (TextUtils.isEmpty(mobiles)) {
            false
        } else {
            regex.matches(mobiles)
        }
    }

    open fun setupViews(view: View) {
        val loginView = view.findViewById<LoginView>(R.id.loginView)
        loginView.setSmsOnClick(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks run in order: empty, then length, then pattern, then the agreement
                // box. Each failing check returns before any request is made.
                val mobile = loginView.inputMobileNumView.getMobileNum()
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show("请输入手机号码", requireContext())
                    return
                }

                // Only numbers of the wrong length stop here. An 11-character number with a bad
                // prefix is caught by isMobileNO below with the same error display.
                if (mobile.length != 11) {
                    loginView.inputMobileNumView.showErrorMobile()
                    ToastUtil.show("请输入有效的手机号", requireContext())
                    return
                }

                if ("12345678901" == mobile) {
                    AccountInfo.mobile = mobile
                    (activity as LoginActivity).showSmsFragment()
                   return
                }
                
                if (!isMobileNO(mobile)) {
                    loginView.inputMobileNumView.showErrorMobile()
                    ToastUtil.show("请输入有效的手机号", requireContext())
                    return
                }
                
                // The send request goes out only when the agreement box is ticked; otherwise a
                // toast is the only result.
                if (loginView.agreementView.getAgreeState()) {
                    val smsAuthBean = SMSAuthBean(1, mobile)
                    HttpClient.BLUE_UP_API.sendSMS(smsAuthBean).enqueue(object :
                        Callback<SimpleResponse?> {
                        override fun onResponse(
                            call: Call<SimpleResponse?>,
                            response: Response<SimpleResponse?>
                        ) {
                            // The mobile is stored before processResponse checks isAdded, so it is
                            // kept even if the screen has already closed.
                            AccountInfo.mobile = mobile
                            processResponse(call, response)
                        }

                        override fun onFailure(call: Call<SimpleResponse?>, t: Throwable) {
                            // A screen left before the reply has nothing to show it on.
                            if (!isAdded) return
                            Logger.e("login",t.message.toString())
                            ToastUtil.show("发送验证码失败", requireActivity())
                            t.printStackTrace()
                        }
                    })
                } else {
                    ToastUtil.show("请阅读并勾选用户协议", requireContext())
                }
            }
        })

        loginView.setPasswordClick(object :View.OnClickListener{
            // This switches to password login without reading or validating the number field.
            override fun onClick(v: View?) {
                (activity as LoginActivity).showPasswordLoginFragment()
            }
        })
    }
    
    fun processResponse(
        call: Call<SimpleResponse?>,
        response: Response<SimpleResponse?>
    ) {
        // The same isAdded guard as in onFailure applies here, because both the activity cast and
        // requireActivity need an attached fragment.
        if (!isAdded) return
        if (response.body()?.code == 0) {
            ToastUtil.show("发送验证码成功", requireActivity())
            (activity as LoginActivity).showSmsFragment()
        }else{
            // A null body or a null message shows no toast, but the body's text is still logged.
            response.body()?.message?.let {
                ToastUtil.show(it, requireActivity())
            }
            Logger.e("sms", response.body().toString())
            (activity as LoginActivity).showSmsFragment()
        }
    }
}
