package app.webbridge

import android.os.SystemClock
import android.webkit.JavascriptInterface
import app.web.AppWebView
import app.webview.ExitInterceptConfig
import app.webview.ExitInterceptController

/**
 * The JS bridge of one WebView: builds its WebBridge on the model's scope, registers the exit-intercept
 * handlers and the model's own (`action to handler` pairs), and takes page messages through
 * `window.ComeAppBridge.postMessage(json)`.
 */
class JsBridgeManager(
    webView: AppWebView,
    private val interceptor: ExitInterceptController,
    bridgeHandlers: List<Any>,
) {
    /**
     * Built on the model's scope, so handlers stop when that scope is cancelled.
     */
    val bridge = WebBridge(webView, interceptor.modelScope)

    init {
        // Payload {enabled, reason, durationMs?}; no durationMs means no deadline.
        bridge.registerHandler("setExitIntercept") { message, bridge ->
            val p = message.payload as? Map<*, *>
            // Only a literal true enables. For example, durationMs 30000 sets the deadline 30 s
            // after now on elapsedRealtime.
            interceptor.config = ExitInterceptConfig(
                p?.get("enabled") == true,
                p?.get("reason") as? String ?: "",
                (p?.get("durationMs") as? Number)?.let { SystemClock.elapsedRealtime() + it.toLong() },
            )
            bridge.respond(message, interceptor.toConfigMap())
        }
        bridge.registerHandler("getExitIntercept") { message, bridge -> bridge.respond(message, interceptor.toConfigMap()) }
        bridge.registerHandler("resetExitIntercept") { message, bridge -> bridge.respond(message, interceptor.reset()) }
        // Entries that are not a Pair are skipped. Erasure means only the Pair type itself is
        // checked.
        for (entry in bridgeHandlers) {
            @Suppress("UNCHECKED_CAST")
            (entry as? Pair<String, BridgeHandler>)?.let { (action, handler) -> bridge.registerHandler(action, handler) }
        }
        // The page reaches PageEntry under the name bridge.bridgeName.
        webView.addJavascriptInterface(PageEntry(), bridge.bridgeName)
    }

    // For the screen's back key once the page has no history left.
    fun onBackPressed(onExit: () -> Unit) = interceptor.onBackPressed(bridge, onExit)

    inner class PageEntry {
        // Runs on the WebView's JavaBridge thread; a message that breaks the bridge is reported, not thrown.
        @JavascriptInterface
        fun postMessage(json: String?) {
            runCatching { bridge.handleMessage(json) }
                .onFailure { DiagnosticReporter.report("bridge_message", it.message) }
        }
    }
}
