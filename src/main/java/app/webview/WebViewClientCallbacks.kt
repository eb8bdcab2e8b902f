package app.webview

import app.callbacks.MethodRef2
import app.splash.WebStateAccessor
import app.startup.MethodRef3
import app.startup.MethodRef4

/**
 * Bundle of handlers WebViewClientImpl forwards to, so the client itself holds no screen state.
 */
data class WebViewClientCallbacks(
    val currentWebView: WebStateAccessor,
    val jsBridgeManager: WebStateAccessor,
    val logSnapshot: MethodRef3,
    val onPageStarted: MethodRef2,
    val onPageFinished: MethodRef2,
    val onPageCommitVisible: MethodRef2,
    val onLegacyLoadError: MethodRef2,
    val onMainFrameLoadError: MethodRef3,
    val onMainFrameHttpError: MethodRef2,
    val onSslError: MethodRef2,
    val onRenderProcessGone: MethodRef4
)
