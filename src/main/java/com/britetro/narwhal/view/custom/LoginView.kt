/*
 * Groups the mobile login parts from one inflated layout: phone input, agreement consent and two
 * action texts. The child views are public so callers can read the number and consent, while click
 * handling is handed in through the two setters.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.britetro.narwhal.R

class LoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    lateinit var inputMobileNumView: InputMobileNumView

    lateinit var agreementView: AgreementView

    lateinit var tvGetSms: TextView

    lateinit var tvPassword: TextView

    init {
        val view = View.inflate(context, R.layout.container_mobile_login_view, null)
        addView(view)

        agreementView = view.findViewById(R.id.agreement)


        tvPassword = view.findViewById(R.id.tv_password)

        inputMobileNumView = view.findViewById(R.id.input_mobile_num)

        tvGetSms = view.findViewById(R.id.tv_get_sms)
    }

    /**
     * Each setter replaces any earlier listener on its view.
     */
    fun setSmsOnClick(clickListener: OnClickListener) {
        tvGetSms.setOnClickListener(clickListener)
    }

    fun setPasswordClick(clickListener: OnClickListener) {
        tvPassword.setOnClickListener(clickListener)
    }
}
