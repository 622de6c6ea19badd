/*
 * Shows one custom toast at a time. Any toast still visible is cancelled before a new one is
 * shown.
 */
package com.britetro.narwhal.utils

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.britetro.narwhal.R

object ToastUtil {
    private var mToast: Toast? = null
    fun show(message: String?, context: Context?) {
        // A null context or an empty message shows nothing.
        if (context == null) return
        if (TextUtils.isEmpty(message)) return
        // Toast handling is moved to the main thread, so show can be called from any thread.
        ThreadUtil.runOnUIThread({
            if (mToast != null) {
                mToast!!.cancel()
                mToast = null
            }
            // The kept toast holds the application, not the screen that asked for it.
            mToast = BlueUpToast(context.applicationContext, message, Toast.LENGTH_SHORT)
            mToast!!.show()
        })
    }

    private class BlueUpToast(context: Context, msg: String?, duration: Int) : Toast(context) {
        init {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null, false)
            val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = msg
            this.duration = duration
            setView(view)
            // The toast spans the width, centred vertically and moved 80dp up from the centre.
            setGravity(Gravity.FILL_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, -UIUtil.dp2px(context, 80f))
        }
    }
}
