/*
 * Process-wide broadcaster of a Boolean full-screen flag: post pushes into a PublishSubject, and
 * each registered listener receives only values posted after it subscribed. The subscriber list
 * pairs each listener with its Disposable so the same function reference can later be found and
 * disposed.
 */
package com.britetro.narwhal.view.activities

import android.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * <p>
 *     说明:是否全屏事件触发器
 * </p>
 */
object FullScreenEvent {

    private val TAG: String = "FullScreenEvent"
    private val eventSubject = PublishSubject.create<Boolean>()
    private val subscribers: MutableList<Pair<(Boolean) -> Unit, Disposable>> = mutableListOf()

    /**
     *[isFullScreen]是否收起全屏
     */
    fun post(isFullScreen: Boolean) {
        eventSubject.onNext(isFullScreen)
    }

    @Synchronized
    fun subscribe(listener: (Boolean) -> Unit) {
        // skip a listener that is already subscribed
        if (subscribers.firstOrNull { it.first == listener } != null) return

        val disposable = eventSubject.subscribe(
                { b -> listener(b) },
                { e -> Log.e(TAG, "[onError] ${e.message}") })
        subscribers.add(Pair(first = listener, second = disposable))
    }

    @Synchronized
    fun unsubscribe(listener: (Boolean) -> Unit) {
        // Matching uses equality of the function object, so a fresh lambda with the same body
        // finds nothing and nothing is disposed.
        subscribers.firstOrNull { it.first == listener }?.apply {
            second.dispose()
            subscribers.remove(this)
        }
    }
}
