/*
 * Process-wide source of layout-switch events. post pushes a LayoutEvent into a BehaviorSubject,
 * and subscribe attaches a listener while keeping its Disposable so that unsubscribe can detach
 * it. Because the subject replays its latest value, a new subscriber at once receives the last
 * posted event, if there is one.
 */
package com.britetro.narwhal.modules.tool.base

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

object LayoutSwitchEventSource {
    private const val TAG = "LayoutSwitchEventSource"
    private val eventSubject = BehaviorSubject.create<LayoutEvent>()

    fun post(message: LayoutEvent) = eventSubject.onNext(message)

    private val subscribers: MutableList<Pair<(LayoutEvent) -> Unit, Disposable>> = mutableListOf()

    @Synchronized
    fun subscribe(listener: (LayoutEvent) -> Unit) {
        // Listeners are matched with ==, so subscribing the same instance twice does nothing, and
        // unsubscribe needs that same instance.
        if (subscribers.find { it.first == listener } != null) return

        // Errors from the subject are ignored
        val disposable = eventSubject.subscribe(listener
        ) { }

        subscribers.add(listener to disposable)
    }

    @Synchronized
    fun unsubscribe(listener: (LayoutEvent) -> Unit) {
        subscribers.find { it.first == listener }?.let { p ->
            p.second.dispose()
            // Disposing first stops delivery before the pair is dropped from the list.
            subscribers.remove(p)
        }
    }
}
