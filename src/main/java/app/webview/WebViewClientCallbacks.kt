/*
 * Bundles the functions WebViewClientImpl calls: suppliers for the current WebView and the bridge
 * manager, a snapshot logger, and handlers for page lifecycle, load, HTTP, SSL and renderer-loss
 * events.
 */
package app.webview

import android.webkit.WebView
import app.webbridge.JsBridgeManager

data class WebViewClientCallbacks(
    val currentWebView: () -> WebView,
    val jsBridgeManager: () -> JsBridgeManager,
    val logSnapshot: (String, WebView?, String) -> Unit,
    val onPageStarted: (WebView?, String?) -> Unit,
    val onPageFinished: (WebView, String) -> Unit,
    val onPageCommitVisible: (WebView, String) -> Unit,
    val onLegacyLoadError: (String?, Int) -> Unit,
    val onMainFrameLoadError: (String, Int, String?) -> Unit,
    val onMainFrameHttpError: (String, Int) -> Unit,
    val onSslError: (String, Int?) -> Unit,
    val onRenderProcessGone: (WebView?, Boolean?, Int?, Boolean) -> Unit
)
