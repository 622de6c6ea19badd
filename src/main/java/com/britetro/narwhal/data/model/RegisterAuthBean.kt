/*
 * Gson-mapped registration body with a phone, a numeric code, and the password twice as password
 * and repeat_password.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class RegisterAuthBean(
    /************************手机号注册***************/
    @SerializedName("phone")  var phone: String, //手机号
    @SerializedName("verify_code")  var verify_code: Int, //验证码
    @SerializedName("password")  var password: String, //密码
    @SerializedName("repeat_password")  var repeat_password: String, //确认密码
)
