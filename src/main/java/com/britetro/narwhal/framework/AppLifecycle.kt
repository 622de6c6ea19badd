/*
 * Broadcasts main-screen start and stop states across the process. Observers register, and
 * transform calls each one in registration order with the state and activity.
 */
package com.britetro.narwhal.framework

import androidx.appcompat.app.AppCompatActivity

object AppLifecycle {
    enum class LifeState { MainStart, MainStop }
    interface Observer {
        fun onState(state: LifeState, activity: AppCompatActivity)
    }

    /**
     * Every method locks the object. Duplicates are kept, so an observer registered twice is
     * called twice, and one unregister removes only one copy.
     */
    private val observers = mutableListOf<Observer>()

    @Synchronized
    fun transform(state: LifeState, activity: AppCompatActivity) {
        for (o in observers) o.onState(state, activity)
    }

    @Synchronized
    fun register(observer: Observer) {
        observers.add(observer)
    }

    @Synchronized
    fun unregister(observer: Observer) {
        observers.remove(observer)
    }
}
