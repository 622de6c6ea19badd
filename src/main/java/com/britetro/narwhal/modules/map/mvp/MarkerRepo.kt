/*
 * Wraps the marker HTTP API in callback-style calls: each method converts its argument, enqueues
 * an asynchronous Retrofit call on HttpClient.markerApi, and turns the reply into either a success
 * callback or a failure message. The add, edit and delete calls treat code 0 in the BaseResponse
 * envelope as success. Otherwise they pass on the server's msg, falling back to a fixed message.
 * The query call has no failure path, so its caller hears nothing unless data arrives, and no
 * state is kept between calls.
 */
package com.britetro.narwhal.modules.map.mvp

import com.britetro.narwhal.data.model.base.BaseResponse
import com.britetro.narwhal.data.model.base.MarkersResponse
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.data.model.marker.convertToData
import com.britetro.narwhal.modules.list.repo.data.MarkerCenter
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarkerRepo {

    private val TAG = "MarkerRepo"


    /**
     * 请求端创建 新增 点
     */
    fun newMarker(request:MarkerBean, onSuccess: (MarkerBean) -> Unit, onFail: (String) -> Unit){
        HttpClient.markerApi.addMarker(convertToData(request)).enqueue(object : Callback<BaseResponse<MarkerBean>> {
            override fun onFailure(call: Call<BaseResponse<MarkerBean>>, t: Throwable) {
                // The Throwable is dropped, so callers only ever see this fixed text, whatever the
                // cause.
                onFail.invoke("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<MarkerBean>>, response: Response<BaseResponse<MarkerBean>>) {
                // A null body (for example a non-2xx HTTP status) ends in onFail with the fixed
                // message.
                if (response.body() == null) onFail.invoke("出错了，请稍后再试～")
                response.body()?.let {
                    if (it.code == 0) {
                        // When code is 0 but data is null, neither onSuccess nor onFail runs, so
                        // the caller gets no reply at all.
                        it.data?.let(onSuccess)
                    } else {
                        onFail.invoke(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 请求端创建 编辑 点
     */
    fun editMarker(request:MarkerBean, onSuccess: (MarkerBean) -> Unit, onFail: (String) -> Unit){
        // Same callback rules as newMarker: fixed message on transport failure or a null body.
        HttpClient.markerApi.editMarker(convertToData(request)).enqueue(object : Callback<BaseResponse<MarkerBean>> {
            override fun onFailure(call: Call<BaseResponse<MarkerBean>>, t: Throwable) {
                onFail.invoke("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<MarkerBean>>, response: Response<BaseResponse<MarkerBean>>) {
                if (response.body() == null) onFail.invoke("出错了，请稍后再试～")
                response.body()?.let {
                    if (it.code == 0) {
                        it.data?.let(onSuccess)
                    } else {
                        onFail.invoke(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 请求端创建 删除 点
     */
    fun deleteMarker(request:MarkerBean, onSuccess: () -> Unit, onFail: (String) -> Unit){
        HttpClient.markerApi.deleteMarker(convertToData(request)).enqueue(object : Callback<BaseResponse<Void?>> {
            override fun onFailure(call: Call<BaseResponse<Void?>>, t: Throwable) {
                onFail.invoke("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<Void?>>, response: Response<BaseResponse<Void?>>) {
                if (response.body() == null) onFail.invoke("出错了，请稍后再试～")
                response.body()?.let {
                    if (it.code == 0) {
                        // Success depends only on code; the body's data is Void and never read.
                        onSuccess.invoke()
                    } else {
                        onFail.invoke(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 请求端创建 查询 点
     */
    fun queryMarkers(request:MarkerCenter, onSuccess: (List<MarkerBean>) -> Unit){
        // Longitude is passed before latitude, and the same span value fills both of the last two
        // parameters.
        HttpClient.markerApi.queryMarkers(request.latLng.longitude,request.latLng.latitude,request.span,request.span).enqueue(
            object : Callback<MarkersResponse>{
                // A transport failure is swallowed and no callback runs.
                override fun onFailure(call: Call<MarkersResponse>, t: Throwable) {

                }

                override fun onResponse(call: Call<MarkersResponse>, response: Response<MarkersResponse>) {
                    // A null body or a null data list also ends without any callback, while an
                    // empty list still reaches onSuccess.
                    response.body()?.let {
                        it.data?.let {
                            onSuccess.invoke(it)
                        }
                    }
                }

            }
        )
    }

}
