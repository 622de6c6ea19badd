/*
 * Inflates a login form with a mobile-number field and a password field into this frame, caches
 * its child views, then wires listeners that clear either field, toggle password masking and show
 * a toast from the password-retrieval text. Two text watchers keep each clear control visible only
 * while its field holds text, so clearing a field also hides its own clear control. Callers read
 * the entered values through the two getter properties and show or hide the error line themselves.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.britetro.narwhal.R
import com.britetro.narwhal.utils.ToastUtil

class PasswordLoginInputMobileNumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    lateinit var editMobile: EditText
    lateinit var clearMobile: ImageView
    lateinit var editPassword: EditText
    lateinit var passwordClearContainer: LinearLayout
    lateinit var passwordVisibleContainer: LinearLayout
    lateinit var tvGetPassword: TextView
    lateinit var passwordVisible: ImageView
    lateinit var passwordInvisible: ImageView
    lateinit var tvError: TextView
    lateinit var viewLine: View

    /**
     * Reads the field's current text on every access, so it is an empty string rather than null
     * when nothing was typed.
     */
    val mobileNum: String
        get() = editMobile.text.toString()

    val password: String
        get() = editPassword.text.toString()

    /**
     * Every lateinit view must be assigned before registerListener runs, since touching one
     * earlier throws UninitializedPropertyAccessException.
     */
    init {
        // Inflated with no parent and then added to this frame, so every lookup below goes through
        // the inflated view.
        val view = View.inflate(context, R.layout.view_password_login_input, null)
        addView(view)
        tvError = view.findViewById(R.id.tv_error)
        editMobile = view.findViewById(R.id.edit_mobile)
        clearMobile = view.findViewById(R.id.clear_mobile)
        viewLine = view.findViewById(R.id.view_line)
        editPassword = view.findViewById(R.id.edit_password)
        passwordClearContainer = view.findViewById(R.id.password_clear_container)
        passwordVisibleContainer = view.findViewById(R.id.password_visible_container)
        tvGetPassword = view.findViewById(R.id.tv_reget_password)
        passwordVisible = view.findViewById(R.id.password_visible)
        passwordInvisible = view.findViewById(R.id.password_invisible)
        registerListener()
    }

    /**
     * Each call adds another pair of text watchers, while the click listeners are simply replaced.
     */
    fun registerListener() {
        passwordClearContainer.setOnClickListener({ editPassword.setText("") })
        clearMobile.setOnClickListener({ editMobile.setText("") })
        tvGetPassword.setOnClickListener({ ToastUtil.show("找回密码", context) })
        // A shown visible icon marks unmasked text: clicking masks the field and swaps to the
        // invisible icon, or the reverse, and the first state comes from the layout.
        passwordVisibleContainer.setOnClickListener {
            if (passwordVisible.visibility == View.VISIBLE) {
                passwordVisible.setVisibility(View.GONE)
                passwordInvisible.setVisibility(View.VISIBLE)
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            } else {
                passwordVisible.setVisibility(View.VISIBLE)
                passwordInvisible.setVisibility(View.GONE)
                // Combining the password and visible-password variations yields the
                // visible-password variation, so the text shows unmasked.
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
        }
        editMobile.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Runs only on changes, so until the first edit the clear control keeps its
                    // layout visibility.
                    if (s.toString().length == 0) {
                        clearMobile.setVisibility(View.GONE)
                    } else {
                        clearMobile.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        editPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.toString().length == 0) {
                        passwordClearContainer.setVisibility(View.GONE)
                    } else {
                        passwordClearContainer.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * An empty text keeps the previous message but still shows the error line.
     */
    fun showErrorMobileOrPassword(text: String) {
        if (!TextUtils.isEmpty(text)) {
            tvError.setText(text)
        }
        tvError.setVisibility(View.VISIBLE)
    }

    fun hideErrorMobileOrPassword() {
        // INVISIBLE rather than GONE keeps the line's space, so the form does not shift.
        tvError.setVisibility(View.INVISIBLE)
    }
}
