/*
 * Digit-only EditText that forwards every text change to a single listener. It calls
 * onInputCompleted whenever an edit leaves exactly CODE_LENGTH characters. The setter replaces the
 * one listener, and changes made before any listener is set go unreported.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框：只收数字，输满 CODE_LENGTH 位即算输入完成
 */
class VerifyCodeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    companion object {
        const val CODE_LENGTH = 6
    }

    interface OnVerifyCodeChangedListener {
        fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int)
        fun onInputCompleted(s: CharSequence)
    }

    private var listener: OnVerifyCodeChangedListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Assigning filters replaces any filters set from XML. The LengthFilter blocks input past
        // 6 digits, so completion can fire at 6 and never beyond.
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listener?.onVerCodeChanged(s ?: "", start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires again on any later edit that still ends at six characters, such as
                // replacing one digit of a full code.
                if (s != null && s.length == CODE_LENGTH) {
                    listener?.onInputCompleted(s)
                }
            }
        })
    }

    fun setOnVerifyCodeChangedListener(listener: OnVerifyCodeChangedListener) {
        this.listener = listener
    }
}
