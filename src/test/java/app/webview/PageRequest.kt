package app.webview

import android.net.Uri
import android.webkit.WebResourceRequest

/** A GET request for [url] as a WebView hands it to its client. */
fun pageRequest(url: String?, mainFrame: Boolean = true, gesture: Boolean = false) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    // Never a redirect, always GET, with no headers: only the URL, frame and gesture vary.
    override fun isRedirect() = false
    override fun hasGesture() = gesture
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
