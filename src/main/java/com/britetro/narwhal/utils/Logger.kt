/*
 * Thin wrapper that forwards error messages to Log.e under the given tag.
 */
package com.britetro.narwhal.utils

import android.util.Log

object Logger {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
