/*
 * Gson-mapped login body whose two JSON keys are phone and password.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class LoginAuthPasswordBean(
    /*******************手机号密码登录***************/
    @SerializedName("phone")  var phone: String, //手机号
    @SerializedName("password")  var password: String //密码

)
