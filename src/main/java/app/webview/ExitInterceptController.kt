package app.webview

import E4.r0_2
import E4.x_2
import android.content.Context
import app.splash.WebStateAccessor

class ExitInterceptController(
    val context: Context,
    val scope: x_2,
    val bridgeProvider: WebStateAccessor,
) {
    var attempt: Int = 0
    var startedAtElapsedMs: Long = 0L
    var pendingReason: String? = null
    var config: ExitInterceptConfig = ExitInterceptConfig()
    var job: r0_2? = null

    fun reset(): Map<String, Any?> {
        // Cancel any running job before clearing state, so it cannot act on a config that has been
        // reset.
        job?.a(null)
        job = null
        pendingReason = null
        startedAtElapsedMs = 0L
        config = ExitInterceptConfig()
        // Returning the map lets callers report the cleared state straight away.
        return toConfigMap()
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
}
