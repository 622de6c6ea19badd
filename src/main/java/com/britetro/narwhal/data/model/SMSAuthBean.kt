/*
 * Gson-mapped request body that holds a phone and an integer category.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class SMSAuthBean(
    /*******************短信验证码**********************/
    @SerializedName("category")  var category: Int, //验证码业务类型
    @SerializedName("phone")  var phone: String //手机号
)
