/*
 * Wraps the HttpClient marker and event endpoints in callback-style methods, each of which
 * enqueues one Retrofit call and returns at once, with the outcome arriving later through
 * onSuccess or onFail. Every method reads the BaseResponse envelope the same way: a transport
 * error or missing body goes to onFail with a fixed message, code 0 goes to onSuccess, and any
 * other code passes the server's msg, or the fixed message when msg is null. The class keeps no
 * state between calls, so calls can be made in any order and may overlap.
 */
package com.britetro.narwhal.modules.list.mvp

import com.britetro.narwhal.data.model.base.BaseResponse
import com.britetro.narwhal.data.model.event.ApplyBean
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.event.EventPage
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.data.model.marker.convertToEventList
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each call gets its own anonymous Callback, so concurrent requests never share response handling,
 * and a caller must not expect a result before the method returns.
 */
class ListRepo {
    private val TAG = "EventRepo"

    /**
     * 查询Markers
     */
    fun queryMarkers(onSuccess: (List<MarkerBean>) -> Unit, onFail: (error: String) -> Unit) {
        // The reply is typed as a list of MarkerBean, and queryEvents sends this same request with
        // the same page argument.
        HttpClient.listApi.queryEvents(EventPage(100)).enqueue(object : Callback<BaseResponse<List<MarkerBean>>> {
            override fun onFailure(call: Call<BaseResponse<List<MarkerBean>>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<List<MarkerBean>>>, response: Response<BaseResponse<List<MarkerBean>>>) {
                // Retrofit leaves body() null for non-2xx replies, which end in onFail with the
                // fixed message. Only code 0 counts as success, and any other code passes the
                // server's msg to onFail.
                if (response.body() == null) onFail("出错了，请稍后再试～")
                response.body()?.let {
                    when (it.code) {
                        // The list is handed to onSuccess unchanged, with no conversion.
                        0 -> it.data?.let(onSuccess)
                        else -> onFail(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 查询超级活动List
     */
    fun queryEvents(onSuccess: (List<EventBean>) -> Unit, onFail: (error: String) -> Unit) {
        // Same endpoint, page and marker-typed reply as queryMarkers; only the success step
        // differs.
        HttpClient.listApi.queryEvents(EventPage(100)).enqueue(object : Callback<BaseResponse<List<MarkerBean>>> {
            override fun onFailure(call: Call<BaseResponse<List<MarkerBean>>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<List<MarkerBean>>>, response: Response<BaseResponse<List<MarkerBean>>>) {
                if (response.body() == null) onFail("出错了，请稍后再试～")
                response.body()?.let {
                    when (it.code) {
                        // it.data goes to convertToEventList as is, even when null, so what
                        // onSuccess receives for a null data field depends on that function.
                        0 -> onSuccess(convertToEventList(it.data))
                        else -> onFail(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 查询超级活动
     */
    fun getEvent(eventId: String, onSuccess: (EventBean?) -> Unit, onFail: (error: String) -> Unit) {
        // The reply for a single id is still typed as a list of EventBean.
        HttpClient.eventApi.getEvent(eventId).enqueue(object : Callback<BaseResponse<List<EventBean>>> {
            override fun onFailure(call: Call<BaseResponse<List<EventBean>>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<List<EventBean>>>, response: Response<BaseResponse<List<EventBean>>>) {
                if (response.body() == null) onFail("出错了，请稍后再试～")
                response.body()?.let {
                    when (it.code) {
                        // Only the first event of the list is passed on. A null or empty list
                        // gives null.
                        0 -> onSuccess(it.data?.firstOrNull())
                        else -> onFail(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 添加超级活动
     */
    fun addEvent(request: EventBean, onSuccess: (EventBean) -> Unit, onFail: (error: String) -> Unit) {
        // On success the EventBean comes from the response's data field, not from the request
        // object, so callers get the server's copy.
        HttpClient.eventApi.addEvent(request).enqueue(object : Callback<BaseResponse<EventBean>> {
            override fun onFailure(call: Call<BaseResponse<EventBean>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<EventBean>>, response: Response<BaseResponse<EventBean>>) {
                if (response.body() == null) onFail("出错了，请稍后再试～")
                response.body()?.let {
                    when (it.code) {
                        0 -> it.data?.let(onSuccess)
                        else -> onFail(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 编辑超级活动
     */
    fun editEvent(request: EventBean, onSuccess: (EventBean) -> Unit, onFail: (error: String) -> Unit) {
        // Same envelope handling as addEvent; onSuccess receives the event returned in data.
        HttpClient.eventApi.editEvent(request).enqueue(object : Callback<BaseResponse<EventBean>> {
            override fun onFailure(call: Call<BaseResponse<EventBean>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<EventBean>>, response: Response<BaseResponse<EventBean>>) {
                if (response.body() == null) onFail("出错了，请稍后再试～")
                response.body()?.let {
                    when (it.code) {
                        0 -> it.data?.let(onSuccess)
                        else -> onFail(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 删除超级活动
     */
    fun deleteEvent(request: EventBean, onSuccess: (EventBean) -> Unit, onFail: (error: String) -> Unit) {
        // Same envelope handling as addEvent, with the deleted request sent as the body.
        HttpClient.eventApi.deleteEvent(request).enqueue(object : Callback<BaseResponse<EventBean>> {
            override fun onFailure(call: Call<BaseResponse<EventBean>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<EventBean>>, response: Response<BaseResponse<EventBean>>) {
                if (response.body() == null) onFail("出错了，请稍后再试～")
                response.body()?.let {
                    when (it.code) {
                        0 -> it.data?.let(onSuccess)
                        else -> onFail(it.msg ?: "出错了，请稍后再试～")
                    }
                }
            }
        })
    }

    /**
     * 报名
     */
    fun applyEvent(request: ApplyBean, onSuccess: () -> Unit, onFail: (error: String) -> Unit) {
        // The body type carries no payload, so only code and msg are read and onSuccess takes no
        // arguments.
        HttpClient.eventApi.applyEvent(request).enqueue(object : Callback<BaseResponse<Void?>> {
            override fun onFailure(call: Call<BaseResponse<Void?>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<Void?>>, response: Response<BaseResponse<Void?>>) {
                // As in the methods above, a missing body ends in onFail. The null-safe code check
                // fails, and the fixed message stands in for the absent msg.
                if (response.body()?.code == 0) {
                    onSuccess()
                } else {
                    // For a non-2xx reply Retrofit gives a null body, so this falls back to the
                    // fixed message.
                    onFail(response.body()?.msg ?: "出错了，请稍后再试～")
                }
            }
        })
    }

    /**
     * 取消报名
     */
    fun cancelApplyEvent(request: ApplyBean, onSuccess: () -> Unit, onFail: (error: String) -> Unit) {
        HttpClient.eventApi.cancelApplyEvent(request).enqueue(object : Callback<BaseResponse<Void?>> {
            override fun onFailure(call: Call<BaseResponse<Void?>>, t: Throwable) {
                onFail("出错了，请稍后再试～")
            }

            override fun onResponse(call: Call<BaseResponse<Void?>>, response: Response<BaseResponse<Void?>>) {
                // A null body makes the subject null, which matches no branch but else, so it ends
                // in onFail like the null check in applyEvent.
                when(response.body()?.code) {
                    0 -> onSuccess()
                    else -> onFail(response.body()?.msg ?: "出错了，请稍后重试～")
                }
            }
        })
    }
}
