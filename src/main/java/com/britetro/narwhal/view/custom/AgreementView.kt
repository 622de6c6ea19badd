/*
 * Builds a consent row from an inflated layout: a toggle image that starts selected, and an
 * agreement sentence with two tappable titles, each opening WebViewActivity on its own page. The
 * init block wires both views, and callers read consent through getAgreeState, which returns the
 * toggle's selected state.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.britetro.narwhal.R
import com.britetro.narwhal.view.activities.WebViewActivity

class AgreementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val privacyUrl = "https://app.vendor.example/privacy_agreement"
    val userUrl = "https://app.vendor.example/user_agreement"

    lateinit var checkBox: ImageView
    lateinit var tvAgreement: TextView

    init {
        val view = View.inflate(context, R.layout.agreement_view, null)
        addView(view)

        checkBox = view.findViewById(R.id.check_box)
        tvAgreement = view.findViewById(R.id.tv_agreement)

        // 默认同意
        checkBox.isSelected = true
        // Tapping flips isSelected, so getAgreeState reports the latest state.
        checkBox.setOnClickListener {
            if (checkBox.isSelected) {
                checkBox.isSelected = false
            } else {
                checkBox.isSelected = true
            }
        }

        val spannableString =
            SpannableString("已阅读并同意《隐私政策》和《用户服务协议》，未注册的手机号验证通过后将自动注册")
        // Indexes count characters from 0 with the end excluded, so 6 until 12 covers 《隐私政策》 with
        // both brackets; the colour span and the link span below must use the same range.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#0f7dff")),
            6,
            12,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openWebViewFromUrl(privacyUrl, "隐私政策")
                }

                // The super call applies the default link styling, and the underline is then
                // turned off so the link shows only by colour.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 13 until 21 spans 《用户服务协议》, closing 》 included as in the first link.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#0f7dff")),
            13,
            21,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openWebViewFromUrl(userUrl, "用户服务协议")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }

            }, 13, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans; the
        // transparent highlight hides the tap background.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance();
        tvAgreement.highlightColor = resources.getColor(android.R.color.transparent)
        tvAgreement.text = spannableString
    }

    /**
     * True by default, since init preselects the toggle.
     */
    fun getAgreeState(): Boolean {
        return checkBox.isSelected
    }

    /**
     * Passes the page address and title under the keys "url" and "title".
     */
    fun openWebViewFromUrl(url: String, title: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        context.startActivity(intent)
    }
}
