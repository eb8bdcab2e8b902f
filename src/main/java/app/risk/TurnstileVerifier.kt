package app.risk

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/**
 * Holds the state of one verification attempt; all fields are read and written by the task and
 * clients without locking.
 */
class TurnstileVerifier(webView: WebView) {
    val webView: WebView = webView
    val handler: Handler = Handler(Looper.getMainLooper())
    var generation: Long = 0
    var startedAt: Long = 0L
    var config: HumanVerificationChallenge? = null
    var callback: ((HumanVerificationResult) -> Unit)? = null
    var finished: Boolean = false

    /**
     * Does nothing until config is set; the message is capped at 240 characters.
     */
    fun reportError(code: String, message: String?) {
        val challenge = config ?: return
        val result =
            HumanVerificationResult(
                token = null,
                challengeId = challenge.challengeId,
                requestId = challenge.requestId,
                bizType = "guest_login",
                sceneId = null,
                action = "guest_login",
                displayId = null,
                startedAt = startedAt,
                finishedAt = System.currentTimeMillis(),
                isSuccess = false,
                errorCode = code,
                errorMessage = message?.take(240),
                extra = challenge.extra,
            )
        if (!finished) {
            finished = true
            // Drops every pending message on the main-looper handler, including any posted by
            // other callers of handler.
            handler.removeCallbacksAndMessages(null)
            val cb = callback
            callback = null
            cb?.invoke(result)
        }
    }

}
