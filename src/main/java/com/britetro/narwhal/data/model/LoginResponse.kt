/*
 * Login reply parsed by Gson, which includes an auth token.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @Expose     @SerializedName("code")  var code: Int ,
    @Expose     @SerializedName("message")   var message:String,
    @Expose     @SerializedName("token")  var token: String,
    @Expose     @SerializedName("data")  var userInfo: UserInfo?
)
