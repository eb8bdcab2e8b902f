package app.webview

import android.content.Context
import android.os.SystemClock
import app.web.AppWebView
import app.webbridge.ResponsePayload
import app.webbridge.WebBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

class ExitInterceptController(
    val context: Context,
    val modelScope: CoroutineScope,
    val currentWebView: () -> AppWebView,
) {
    var attempt: Int = 0
    var startedAtElapsedMs: Long = 0L
    var pendingReason: String? = null
    var config: ExitInterceptConfig = ExitInterceptConfig()
    var job: Job? = null

    fun reset(): Map<String, Any?> {
        // Cancel any running job before clearing state, so it cannot act on a config that has been
        // reset.
        job?.cancel()
        job = null
        pendingReason = null
        startedAtElapsedMs = 0L
        config = ExitInterceptConfig()
        // Returning the map lets callers report the cleared state straight away.
        return toConfigMap()
    }

    /**
     * Back key with no page history left: while the config is enabled and not expired, the page is
     * asked through the bridge whether it handles the exit, and [onExit] runs only when it does not
     * (declines, errs or times out). A press while the page is still being asked is ignored.
     */
    fun onBackPressed(bridge: WebBridge, onExit: () -> Unit) {
        val c = config
        val now = SystemClock.elapsedRealtime()
        if (!c.enabled || (c.expiresAtElapsedMs ?: Long.MAX_VALUE) <= now) return onExit()
        if (job?.isActive == true) return
        attempt += 1
        startedAtElapsedMs = now
        pendingReason = c.reason
        job = modelScope.launch {
            val result = try {
                bridge.request(BACK_ACTION, mapOf("reason" to c.reason, "attempt" to attempt), BACK_TIMEOUT_MS)
            } catch (e: ResponsePayload) {
                null
            }
            job = null
            pendingReason = null
            startedAtElapsedMs = 0L
            if (!isHandledResult(result)) onExit()
        }
    }

    fun toConfigMap(): Map<String, Any?> {
        val c = config
        val pairs: Array<Pair<String, Any?>> = arrayOf(
            "enabled" to c.enabled,
            "reason" to c.reason,
            "expiresAtElapsedMs" to (c.expiresAtElapsedMs ?: 0L),
        )
        return mapOf(*pairs)
    }

    /**
     * Accepts a bare boolean or a map; anything else counts as not handled.
     */
    fun isHandledResult(rawValue: Any?): Boolean {
        return when (rawValue) {
            is Boolean -> rawValue
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val map = rawValue as? Map<String, Any?> ?: return false
                // The key "handled" wins over "accepted"; when both are absent the result is
                // false.
                val value = map["handled"] ?: map["accepted"]
                when (value) {
                    is Boolean -> value
                    is Number -> value.toInt() != 0
                    is String -> when (value.trim().lowercase()) {
                        "1", "true", "yes", "on" -> true
                        else -> false
                    }
                    else -> false
                }
            }
            else -> false
        }
    }

    companion object {
        // The request the page answers with true or {handled|accepted} to keep the app open.
        const val BACK_ACTION = "exitIntercept"
        const val BACK_TIMEOUT_MS = 3000L
    }
}
