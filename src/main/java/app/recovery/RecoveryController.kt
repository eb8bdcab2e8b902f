package app.recovery

import F4.TaskRunnable
import android.util.Log
import android.webkit.WebView
import app.startup.WebScreenState
import app.web.AppWebView
import app.webbridge.TraceLogger
import app.webview.revealWebContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Shows the web content once a page has committed, and counts the rebuilds (retries) made since
 * content was last shown.
 */
class RecoveryController(
    private val modelScope: CoroutineScope,
    private val stateFlow: () -> MutableStateFlow<WebScreenState>,
    val webView: () -> AppWebView,
    private val getCurrentUrl: () -> String,
    private val getRetryCount: () -> Int,
    private val traceProperties: () -> JSONObject,
    private val onRetryCountChanged: (Int) -> Unit,
) {
    private val revealJobs = ArrayList<Job>()

    /** A page of [view] became visible: its content is revealed after the settle delay. */
    fun onPageCommitVisible(view: WebView) {
        // Finished jobs are pruned first, so the list holds only reveals still pending.
        revealJobs.removeAll { !it.isActive }
        // The view's identity hash ties the reveal to this WebView instance, so a rebuilt view
        // gets its own.
        revealJobs += modelScope.launch { revealWebContent(view, this@RecoveryController, System.identityHashCode(view)) }
    }

    fun revealContent(webView: WebView, reason: String) {
        Log.i("webTrace", "revealContent reason=$reason hash=${System.identityHashCode(webView)} retryCount=${getRetryCount()}")
        stateFlow().update { it.copy(isWebContentVisible = true) }
        // The page state at reveal goes to the log through JS (TaskRunnable kind 11).
        webView.post(TaskRunnable(11, webView, "revealContent reason=$reason"))
        // The keys below are put on the object traceProperties() returns, overwriting any key of
        // the same name.
        val props = traceProperties()
        props.put("reason", reason)
        props.put("url", getCurrentUrl())
        props.put("webview_hash", System.identityHashCode(webView))
        props.put("retry_count", getRetryCount())
        TraceLogger.log("webview_reveal", props)
        // Content is showing again, so the rebuilds that led here are over.
        onRetryCountChanged(0)
    }

    /** Called when the WebView is rebuilt: the new one shows nothing until its page commits. */
    fun reset() {
        stateFlow().update { it.copy(isWebContentVisible = false) }
        // Each rebuild adds one, e.g. two rebuilds before a reveal log retry_count=2, and then
        // revealContent sets the count back to 0.
        onRetryCountChanged(getRetryCount() + 1)
    }

    fun dispose() {
        // Cancels pending reveals so none updates the state after the owner is gone.
        revealJobs.forEach { it.cancel() }
        revealJobs.clear()
    }
}
