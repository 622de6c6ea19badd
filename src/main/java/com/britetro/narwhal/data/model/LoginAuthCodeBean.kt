/*
 * Gson-mapped body that pairs a phone string with a numeric verify_code for code login.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class LoginAuthCodeBean(
    /************************手机号验证码登录***************/
    @SerializedName("phone")  var phone: String,
    @SerializedName("verify_code")  var verify_code: Int
)
