/*
 * Waits 800 ms and then reveals the given WebView's content through the RecoveryController. If the
 * controller's current WebView is no longer the same instance, it only logs both identity hashes.
 */
package app.webview

import android.util.Log
import android.webkit.WebView
import app.recovery.RecoveryController
import kotlinx.coroutines.delay

suspend fun revealWebContent(
    webView: WebView,
    revealer: RecoveryController,
    triggerHash: Int
) {
    delay(800L)
    val currentWebView = revealer.webView()
    // Another WebView has taken over meanwhile; this trigger is stale.
    if (webView !== currentWebView) {
        Log.i(
            "webTrace",
            "revealWebContent skip stale trigger=page_commit_visible hash=" + triggerHash + " currentHash=" + System.identityHashCode(currentWebView)
        )
        return
    }
    revealer.revealContent(webView, "page_commit_visible_delayed")
}
