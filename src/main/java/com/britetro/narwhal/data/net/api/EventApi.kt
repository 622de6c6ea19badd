/*
 * Retrofit endpoints to create, edit, delete and look up an event, and to apply to or withdraw
 * from one. Each returns an unexecuted Call that wraps a BaseResponse. Apply and cancel return no
 * payload.
 */
package com.britetro.narwhal.data.net.api

import com.britetro.narwhal.data.model.base.BaseResponse
import com.britetro.narwhal.data.model.event.ApplyBean
import com.britetro.narwhal.data.model.event.EventBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Query

interface EventApi {
    // 创建事件
    @POST("/api/v1/map/event/add")
    fun addEvent(@Body body: EventBean?): Call<BaseResponse<EventBean>>

    // 编辑事件
    @POST("/api/v1/map/event/edit")
    fun editEvent(@Body body: EventBean?): Call<BaseResponse<EventBean>>

    // 删除事件
    @POST("/api/v1/map/event/delete")
    fun deleteEvent(@Body body: EventBean?): Call<BaseResponse<EventBean>>

    // 获取事件详细信息
    @GET("/api/v1/map/event/detail")
    fun getEvent(@Query("event_id") eventId: String?): Call<BaseResponse<List<EventBean>>>

    // 报名活动
    @POST("/api/v1/map/event/apply")
    fun applyEvent(@Body body: ApplyBean?): Call<BaseResponse<Void?>>

    // 取消报名：带请求体的DELETE请求
    @HTTP(path = "/api/v1/map/event/apply", method = "DELETE", hasBody = true)
    fun cancelApplyEvent(@Body body: ApplyBean?): Call<BaseResponse<Void?>>
}
