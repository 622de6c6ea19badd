/*
 * Collects view helpers for unit conversion, masking phone numbers, hiding the keyboard and
 * showing a confirm dialog.
 */
package com.britetro.narwhal.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.britetro.narwhal.R

object UIUtil {

    fun dp2px(context: Context, dp: Float): Int {
        // Pixels are truncated; for example 25dp at density 1.5 is 37.5, which gives 37.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    fun getMaskPhone(phone: String?): String {
        if (TextUtils.isEmpty(phone)) return ""
        // Characters 3 to 6 are replaced, so "abcdefghijk" becomes "abc****hijk". Text shorter
        // than 7 characters gives "".
        return if (phone!!.length >= 7) phone.replaceRange(3, 7, "****") else ""
    }

    fun hideSoftKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view only supplies the window token, so it must be attached to a window.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun confirmDialog(activity: Activity, message: String, onNegative: (() -> Unit)? = null, onPositive: () -> Unit) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null)

        val dialog = AlertDialog.Builder(activity)
                .setView(view)
                .create()

        // It uses a transparent window background and no dimming, so only the inflated layout is
        // visible.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        view.findViewById<TextView>(R.id.tvMessage).text = message

        // The dialog is dismissed before the callback runs. onNegative may be omitted, and cancel
        // then only closes the dialog.
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dialog.dismiss()
            onPositive.invoke()
        }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
            onNegative?.invoke()
        }

        dialog.show()
    }

}
