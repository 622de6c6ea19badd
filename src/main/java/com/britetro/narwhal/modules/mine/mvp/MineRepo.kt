/*
 * Fetches the user's markers and events through HttpClient.listApi and turns each reply into
 * exactly one of two callbacks. The marker query uses an inline callback, while both event queries
 * share EventsCallback with the same rule. Callbacks run on the main thread, where HttpClient
 * posts replies.
 */
package com.britetro.narwhal.modules.mine.mvp

import com.britetro.narwhal.data.model.base.BaseResponse
import com.britetro.narwhal.data.model.base.MyMarkersResponse
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 「我的」列表：我创建的标记点、我发起的活动、我参与的活动。只有 code 0 算成功。
 */
class MineRepo {

    fun queryCreatedMarkers(onSuccess: (List<MarkerBean>?) -> Unit, onFail: (error: String) -> Unit) {
        HttpClient.listApi.queryCreatedMarkers().enqueue(object : Callback<MyMarkersResponse> {
            override fun onFailure(call: Call<MyMarkersResponse>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<MyMarkersResponse>, response: Response<MyMarkersResponse>) {
                val body = response.body()
                // Retrofit gives a null body for non-2xx replies, which fails the code check and
                // reports the default message. Any other code reports msg, or the default message
                // when msg is null.
                if (body?.code == 0) onSuccess(body.data) else onFail(body?.msg ?: "出错了，请稍后再试～")
            }
        })
    }

    fun queryCreatedEvents(onSuccess: (List<EventBean>?) -> Unit, onFail: (error: String) -> Unit) {
        HttpClient.listApi.queryCreatedEvents().enqueue(EventsCallback(onSuccess, onFail))
    }

    fun queryAppliedEvents(onSuccess: (List<EventBean>?) -> Unit, onFail: (error: String) -> Unit) {
        HttpClient.listApi.queryAppliedEvents().enqueue(EventsCallback(onSuccess, onFail))
    }

    private class EventsCallback(
        val onSuccess: (List<EventBean>?) -> Unit,
        val onFail: (error: String) -> Unit
    ) : Callback<BaseResponse<List<EventBean>>> {
        /**
         * Network and conversion errors get the fixed message; the throwable itself is not passed
         * on.
         */
        override fun onFailure(call: Call<BaseResponse<List<EventBean>>>, t: Throwable) {
            onFail("出错了，请稍后再试～")
        }

        override fun onResponse(call: Call<BaseResponse<List<EventBean>>>, response: Response<BaseResponse<List<EventBean>>>) {
            val body = response.body()
            if (body?.code == 0) onSuccess(body.data) else onFail(body?.msg ?: "出错了，请稍后再试～")
        }
    }
}
