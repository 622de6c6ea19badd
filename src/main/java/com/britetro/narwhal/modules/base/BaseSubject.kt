/*
 * Wraps an Rx subject as an app-wide event channel: post pushes a value to each current
 * subscriber, while subscribe and unsubscribe keep a listener list so a listener is attached at
 * most once and its subscription can be disposed later. Subclasses pick the subject kind; the
 * default drops values posted before a listener joins.
 */
package com.britetro.narwhal.modules.base

import android.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class BaseSubject<DATA> {
    /**
     * Built during construction, so a subclass override of getSubject must not rely on its own
     * fields.
     */
    private val eventSubject: Subject<DATA> = getSubject()
    private val subscribers = mutableListOf<Pair<(DATA) -> Unit, Disposable>>()

    protected open fun getSubject(): Subject<DATA> {
        return PublishSubject.create()
    }

    protected abstract val tag: String

    // Re-emits the latest value; only subjects that keep a value can do this, and only once one
    // has been posted.
    fun repost() {
        (eventSubject as? BehaviorSubject<DATA>)?.let {
            it.value?.let(it::onNext)
        }
    }

    fun post(cp: DATA) {
        eventSubject.onNext(cp)
    }

    @Synchronized
    fun subscribe(listener: (DATA) -> Unit) {
        val pair = subscribers.find { it.first == listener }
        if (pair != null) {
            return
        }
        val d = eventSubject.subscribe(
            { listener(it) },
            { Log.e(tag, "[onError] ${it.message}") }
        )
        subscribers.add(Pair(listener, d))
    }

    @Synchronized
    fun unsubscribe(listener: (DATA) -> Unit) {
        val pair = subscribers.find { it.first == listener } ?: return
        pair.second.dispose()
        subscribers.remove(pair)
    }
}
