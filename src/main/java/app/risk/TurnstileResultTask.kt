/*
 * Runnable that carries one widget callback: kind 0 is an error with its text, and any other kind
 * is a token. It first checks that the bridge's generation still matches the verifier's, so a page
 * from an earlier start cannot report. It then either reports an error or builds a success result
 * and hands it to the verifier's single-shot callback.
 */
package app.risk

class TurnstileResultTask(
    val bridge: TurnstileBridge,
    val verifier: TurnstileVerifier,
    val value: String?,
    val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 0) {
            // Error callback: only report while this bridge's generation is still current.
            if (bridge.generation == verifier.generation) {
                verifier.reportError("turnstile_error", value)
            }
            return
        }

        // A token from a stale generation is dropped silently.
        if (bridge.generation != verifier.generation) return
        val token = value ?: ""
        // Without a challenge config no result can be built, so nothing is reported.
        val configSnapshot = verifier.config ?: return
        // A null token was turned into "" above, so null and blank tokens both end as empty_token.
        if (token.isBlank()) {
            verifier.reportError("empty_token", "Cloudflare Turnstile returned an empty token")
            return
        }

        val result =
            HumanVerificationResult(
                token = token,
                challengeId = configSnapshot.challengeId,
                requestId = configSnapshot.requestId,
                bizType = "guest_login",
                sceneId = null,
                action = "guest_login",
                displayId = null,
                startedAt = verifier.startedAt,
                finishedAt = System.currentTimeMillis(),
                isSuccess = true,
                errorCode = null,
                errorMessage = null,
                extra = configSnapshot.extra,
            )
        // Same once-only guard as reportError: finished is set, pending timeouts are removed, and
        // the callback is cleared before it runs, so a later timeout or error cannot deliver a
        // second result.
        if (!verifier.finished) {
            verifier.finished = true
            verifier.handler.removeCallbacksAndMessages(null)
            val cb = verifier.callback
            verifier.callback = null
            cb?.invoke(result)
        }
    }

}
