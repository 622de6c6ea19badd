/*
 * Retrofit endpoints that list markers and events: a page of marked markers, the markers the user
 * created, and the events the user applied to or created.
 */
package com.britetro.narwhal.data.net.api

import com.britetro.narwhal.data.model.base.BaseResponse
import com.britetro.narwhal.data.model.base.MyMarkersResponse
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.event.EventPage
import com.britetro.narwhal.data.model.marker.MarkerBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ListApi {
    /**
     * Sends the EventPage as a POST body. The returned markers carry their events, which
     * convertToEventList can flatten.
     */
    @POST("/api/v1/map/marker/list/mark")
    fun queryEvents(@Body body: EventPage?): Call<BaseResponse<List<MarkerBean>>>

    @GET("/api/v1/map/marker/list/mymark")
    fun queryCreatedMarkers(): Call<MyMarkersResponse>

    @GET("/api/v1/map/event/list/my_apply")
    fun queryAppliedEvents(): Call<BaseResponse<List<EventBean>>>

    @GET("/api/v1/map/event/list/my_create")
    fun queryCreatedEvents(): Call<BaseResponse<List<EventBean>>>
}
