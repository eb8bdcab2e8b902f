package app.webview

import android.util.Log
import android.webkit.WebView
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Judges the page state that the white-screen check (TaskRunnable kind 12) read from [webView]:
 * a page without body children, or one whose state could not be read, is white. Kind 1 is the
 * white-screen confirmation, the only kind there is.
 */
class Confirmation(
    private val recovery: WebRecovery,
    private val failedUrl: String,
    private val webView: WebView,
    private val kind: Int,
) : (String) -> Any? {
    override fun invoke(result: String): Any? {
        // A rebuild meanwhile replaced the checked WebView; its answer says nothing about the new one.
        if (webView !== recovery.currentWebView()) {
            Log.i("webTrace", "confirmWhiteScreen skip stale kind=$kind failedUrl=$failedUrl")
            return Unit
        }
        // Cleared only for the current view, so a stale answer cannot allow a second check while
        // the real one is in flight.
        recovery.pendingRetry = false
        // evaluateJavascript hands the script's string back JSON-encoded: decode it, then parse it.
        val state = runCatching { JSONObject(JSONTokener(result).nextValue() as String) }.getOrNull()
        // A missing bodyChildren reads as -1, so an answer without it counts as white, as does 0.
        val white = state == null || state.has("error") || state.optInt("bodyChildren", -1) <= 0
        recovery.traceCurrentWebViewSnapshot("confirmWhiteScreenResult", webView, "failedUrl=$failedUrl white=$white state=$result")
        if (white) recovery.onWhiteScreenConfirmed(failedUrl)
        return Unit
    }
}
