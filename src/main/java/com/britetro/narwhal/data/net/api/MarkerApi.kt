/*
 * Retrofit endpoints to add, edit and delete a marker and to query an area. The writes send
 * MarkerData and get a MarkerBean back, except delete, which returns no payload.
 */
package com.britetro.narwhal.data.net.api

import com.britetro.narwhal.data.model.base.BaseResponse
import com.britetro.narwhal.data.model.base.MarkersResponse
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.data.model.marker.MarkerData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MarkerApi {
    @POST("/api/v1/map/marker/add")
    fun addMarker(@Body body: MarkerData?): Call<BaseResponse<MarkerBean>>

    @POST("/api/v1/map/marker/edit")
    fun editMarker(@Body body: MarkerData?): Call<BaseResponse<MarkerBean>>

    @POST("/api/v1/map/marker/delete")
    fun deleteMarker(@Body body: MarkerData?): Call<BaseResponse<Void?>>

    /**
     * The area is a center point plus longitude and latitude spans, sent as four non-null query
     * parameters.
     */
    @GET("/api/v1/map/marker/query")
    fun queryMarkers(
        @Query("center_lon") center_lon: Double,
        @Query("center_lat") center_lat: Double,
        @Query("span_lon") span_lon: Double,
        @Query("span_lat") span_lat: Double
    ): Call<MarkersResponse>
}
