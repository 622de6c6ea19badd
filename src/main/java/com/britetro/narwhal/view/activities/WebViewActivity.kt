/*
 * Shows a web page whose address and title come from the intent extras "url" and "title". onCreate
 * calls showContent first, which configures the WebView and starts loading the page. It then sets
 * up the title bar, with a back button that finishes the activity and the title text, which is
 * empty when the extra is missing.
 */
package com.britetro.narwhal.view.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.britetro.narwhal.R
import com.britetro.narwhal.view.custom.TitleBarView

class WebViewActivity : BaseActivity(R.layout.activity_webview) {

    private lateinit var mTitleBar : TitleBarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page starts loading before the title bar is set up.
        showContent()
        mTitleBar = findViewById(R.id.title_bar)
        mTitleBar.showLeftBack()
        mTitleBar.getLeftBackView().setOnClickListener {
            finish()
        }
        val stringExtra = intent.getStringExtra("title")
        mTitleBar.showMiddleTitle(stringExtra ?: "")
    }

    override fun hideStatusBar() {
    }

    override fun showContent(){
        val webView : WebView = findViewById(R.id.webview)
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        // 设置支持WebChromeClient，将网页返回的一些信息设置给我们
        webView.webChromeClient = object : WebChromeClient() {
            // Only calls the default handler, so the title bar keeps the text from the "title"
            // extra rather than the page's own title.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }

        // 设置适应Html5的一些方法
        settings.useWideViewPort = true // 支持viewport
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小

        // 缩放操作
        settings.setSupportZoom(true) // 支持缩放，是下面built-in zoom的前提
        settings.builtInZoomControls = true // 设置内置缩放控件
        settings.displayZoomControls = false // 隐藏原生的缩放控件

        // 其他一些操作
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // With LOAD_CACHE_ELSE_NETWORK, a cached copy is used when one exists, even if it has
        // expired, and the network is used only otherwise.
        settings.allowFileAccess = true // 允许访问文件
        settings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        settings.loadsImagesAutomatically = true // 支持自动加载图片

        settings.defaultTextEncodingName = "utf-8" // 设置编码

        // Without a "url" extra, the !! throws a NullPointerException, so callers must always
        // supply it.
        val url: String? = intent.getStringExtra("url")
        webView.loadUrl(url!!)
    }

    override fun showErrorView() {
    }

    override fun getTitleBarInstance(): View? {
        return null
    }
}
