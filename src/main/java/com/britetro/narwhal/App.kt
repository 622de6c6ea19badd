/*
 * Application subclass that publishes itself statically and initializes ShareUtil at startup.
 */
package com.britetro.narwhal

import android.app.Application
import com.britetro.narwhal.utils.ShareUtil

class App : Application() {
    init {
        // Set during construction, so INSTANCE exists before onCreate runs.
        INSTANCE = this
    }

    companion object {
        lateinit var INSTANCE: App
    }

    override fun onCreate() {
        super.onCreate()
        ShareUtil.init(this)
    }
}
