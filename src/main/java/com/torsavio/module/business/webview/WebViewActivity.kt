/*
 * Shows either a web page or a server-provided message body in one WebView. The companion starters
 * write the extras below. initView reads them to enable JavaScript, attach the optional page
 * bridge and call load, which fetches the message detail when a message number is present and
 * otherwise loads the URL. An empty title lets the page's own title fill the toolbar once loading
 * ends.
 */
package com.torsavio.module.business.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.widget.toast.ToastUtil
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.business.R
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * Shows a web page (r_url) under the title r_title, or a message's detail (r_message_no) fetched
 * from the server. With interface_name the page gets a bridge of that name (driver token, close).
 */
@Route(path = "/app/webview")
class WebViewActivity : BaseKoinActivity() {

    companion object {
        const val KEY_URL = "r_url"
        const val KEY_TITLE = "r_title"
        const val KEY_INTERFACE_NAME = "interface_name"
        const val KEY_HIDE_BAR = "r_hide_bar"
        const val KEY_MESSAGE_NO = "r_message_no"

        /** Opens [url] titled [title]; [hideBar] drops the title bar. */
        @JvmStatic
        fun open(context: Context, url: String, title: String?, hideBar: Boolean, interfaceName: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_HIDE_BAR, hideBar)
                .putExtra(KEY_INTERFACE_NAME, interfaceName)
            // Starting from a non-Activity context needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Opens [url] with the page's own title; an empty URL shows a hint instead. */
        @JvmStatic
        fun openUrl(context: Context, url: String?) {
            if (url.isNullOrEmpty()) {
                ToastUtil.show("页面地址为空")
                return
            }
            // An empty title makes onPageFinished show the page's own title.
            open(context, url, "", false, null)
        }

        /** Opens the detail of message [messageNo] under [title]. */
        @JvmStatic
        fun openMessageDetail(context: Context, messageNo: String, title: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra(KEY_MESSAGE_NO, messageNo)
                .putExtra(KEY_TITLE, title ?: "消息详情")
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    override fun getLayoutId(): Int = R.layout.activity_webview

    // Null when the bar is hidden; otherwise the title extra, with a missing one read as empty.
    override fun getBarTitle(): String? =
        if (intent.getBooleanExtra(KEY_HIDE_BAR, false)) null else intent.getStringExtra(KEY_TITLE) ?: ""

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        webView = web_view
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Runs on every finished page, so navigation inside the view keeps the toolbar in
                // step while no title was passed.
                if (intent.getStringExtra(KEY_TITLE).isNullOrEmpty()) mToolbar?.setTitle(view.title)
            }
        }
        // A missing or empty name adds no bridge.
        intent.getStringExtra(KEY_INTERFACE_NAME)?.takeIf { it.isNotEmpty() }?.let {
            webView.addJavascriptInterface(Bridge(), it)
        }
        load()
    }

    private fun load() {
        val messageNo = intent.getStringExtra(KEY_MESSAGE_NO)
        // A message number wins over a URL; with neither, nothing is loaded.
        if (messageNo == null) {
            intent.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
            return
        }
        // The detail's HTML is loaded with no base URL; a null detail shows an empty page, and
        // both failure paths toast the message.
        LxHttpUtil.exec(lxApi.getMessageDetail(messageNo), this, true, { detail ->
            webView.loadDataWithBaseURL(null, detail?.content ?: "", "text/html", "utf-8", null)
        }, { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
    }

    override fun onBackPressed() {
        // Back walks the page history before leaving the screen.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity tears down.
        webView.destroy()
        super.onDestroy()
    }

    /** What a page opened with interface_name may call. */
    inner class Bridge {
        @JavascriptInterface
        fun getToken(): String = DriverStateManager.getInstance().getUser().token

        @JavascriptInterface
        fun close() {
            // Bridge calls arrive off the main thread, so finishing is posted to it.
            runOnUiThread { finish() }
        }
    }
}
