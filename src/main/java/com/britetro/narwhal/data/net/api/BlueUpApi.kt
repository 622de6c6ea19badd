/*
 * Declares the account endpoints as a Retrofit interface. Each method only builds a Call that
 * POSTs its bean as the request body. Nothing is sent until the caller enqueues or executes that
 * Call.
 */
package com.britetro.narwhal.data.net.api

import com.britetro.narwhal.data.model.LoginAuthCodeBean
import com.britetro.narwhal.data.model.LoginAuthPasswordBean
import com.britetro.narwhal.data.model.LoginResponse
import com.britetro.narwhal.data.model.LogoffBean
import com.britetro.narwhal.data.model.SMSAuthBean
import com.britetro.narwhal.data.model.SimpleResponse
import com.britetro.narwhal.data.model.UpdateUserBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every path starts with a slash, so Retrofit resolves it from the host root and drops any path in
 * the base URL.
 */
interface BlueUpApi {
    // 发送短信验证码
    @POST("/api/v1/user/sms")
    fun sendSMS(@Body body: SMSAuthBean): Call<SimpleResponse>

    // 验证码登录，未注册的手机号自动注册
    @POST("/api/v1/user/login/code")
    fun loginWithCode(@Body body: LoginAuthCodeBean): Call<LoginResponse>

    // 密码登录
    @POST("/api/v1/user/login/password")
    fun loginWithPassword(@Body body: LoginAuthPasswordBean): Call<LoginResponse>

    // 修改昵称或头像
    @POST("/api/v1/user/update")
    fun updateUser(@Body body: UpdateUserBean): Call<SimpleResponse>

    // 注销账号
    @POST("/api/v1/user/logoff")
    fun logoff(@Body body: LogoffBean): Call<SimpleResponse>
}
