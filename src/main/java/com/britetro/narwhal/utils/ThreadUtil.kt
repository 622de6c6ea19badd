/*
 * Runs work on the main thread, either directly or by posting it to a handler.
 */
package com.britetro.narwhal.utils

import android.os.Handler
import android.os.Looper

object ThreadUtil {

    private val handler = Handler(Looper.getMainLooper())

    fun runOnUIThread(runnable: Runnable, delay: Long = 0) {
        // When the caller is already on the main thread, the runnable runs now and delay is not
        // applied.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            handler.postDelayed(runnable, delay)
        }
    }

}
