package app.splash

import android.net.Uri

/**
 * Reasons of failed page loads, for the domain-switch trace.
 */
object TimeoutHandler {
    /** "<kind>:<host>", e.g. "timeout:example.com"; an unknown kind or host reads "unknown". */
    fun buildFailureReason(url: String, kind: String?): String {
        // A URL that has no host, or fails to parse, reads "unknown".
        val host = runCatching { Uri.parse(url).host }.getOrNull()
        return "${kind ?: "unknown"}:${host ?: "unknown"}"
    }
}
