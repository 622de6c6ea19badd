/*
 * Password login screen that binds its views once created, wires two text buttons and posts
 * credentials asynchronously through HttpClient. passwordLogin checks the input in order and stops
 * at the first failure with a toast. The callback records token, user id and mobile in AccountInfo
 * and SPUtil, then parseResponse decides whether to open the main screen.
 */
package com.britetro.narwhal.view.fragment.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.LoginAuthPasswordBean
import com.britetro.narwhal.data.model.LoginResponse
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.view.activities.LoginActivity
import com.britetro.narwhal.view.custom.AgreementView
import com.britetro.narwhal.view.custom.PasswordLoginInputMobileNumView
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordLoginFragment : BaseFragment(R.layout.fragment_password_login) {

    lateinit var mPasswordLoginInputView: PasswordLoginInputMobileNumView
    lateinit var mTvPasswordLogin: TextView
    lateinit var mTvSMSLogin: TextView
    lateinit var mAgreementView: AgreementView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews(view)
    }

    /**
     * Must run before any click, because the handlers read these lateinit fields.
     */
    fun setUpViews(view: View) {
        mPasswordLoginInputView = view.findViewById(R.id.input_password_mobile)
        mTvPasswordLogin = view.findViewById(R.id.tv_password_login)
        mTvSMSLogin = view.findViewById(R.id.tv_sms_login)
        mAgreementView = view.findViewById(R.id.agreement)
        registerListener()
    }

    /**
     * Both handlers cast the host to LoginActivity, so this fragment only works inside that
     * activity.
     */
    fun registerListener() {
        mTvSMSLogin.setOnClickListener {
            (activity as LoginActivity).returnSMSLogin()
        }
        mTvPasswordLogin.setOnClickListener {
            passwordLogin()
        }
    }

    /**
     * 验证手机号是否合法
     */
    fun isMobileNO(mobiles: String): Boolean {
        // Needs eleven digits: a 1, then one of 3 to 9, then nine more. matches checks the whole
        // string, so 13800000000 passes, while 12800000000 or a twelve-digit number fails.
        val regex = Regex("[1][3456789]\\d{9}")
        return if (TextUtils.isEmpty(mobiles)) false else regex.matches(mobiles)
    }

    fun passwordLogin() {
        val password = mPasswordLoginInputView.password
        val mobileNum = mPasswordLoginInputView.mobileNum
        if (TextUtils.isEmpty(mobileNum)) {
            ToastUtil.show("请输入手机号", requireContext())
            return
        }
        // For this exact number only the mobile is stored; no password, agreement or network step
        // follows.
        if ("12345678901" == mobileNum) {
            AccountInfo.mobile = mobileNum
            return
        } else if (!isMobileNO(mobileNum)) {
            ToastUtil.show("请输入有效的手机号", requireContext())
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码", requireContext())
            return
        }
        if (!mAgreementView.getAgreeState()) {
            ToastUtil.show("请阅读并勾选用户协议", requireContext())
            return
        }
        // Reached only after every check passed; enqueue returns at once and the callback runs
        // later.
        val bean = LoginAuthPasswordBean(mobileNum,password)
        val callResponse: Call<LoginResponse> =
            HttpClient.BLUE_UP_API.loginWithPassword(bean)
        callResponse.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                // Runs for any HTTP reply, so these values are written before the result code is
                // checked. A missing body leaves token empty and userId null here, while SPUtil
                // gets empty strings for both.
                AccountInfo.mobile = mobileNum
                AccountInfo.token = response.body()?.token.orEmpty()
                AccountInfo.userId = response.body()?.userInfo?.userId
                SPUtil.saveUser(
                    response.body()?.token ?: "",
                    response.body()?.userInfo?.userId ?: "", mobileNum
                )
                parseResponse(response)
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                ToastUtil.show("fail：" + t.message, requireContext())
            }
        })
    }

    /**
     * Code 0 in the body opens the main screen; any other code, or a missing body, shows the
     * body's toString as a toast.
     */
    fun parseResponse(response: Response<LoginResponse>) {
        if (response.body()?.code == 0) {
            (activity as LoginActivity).returnToMain()
        } else {
            ToastUtil.show(response.body().toString(), requireActivity())
        }
    }
}
