package app.risk

import android.webkit.JavascriptInterface

/**
 * The challenge page's JS interface ("TurnstileBridge"): its callbacks run on the JavaBridge thread
 * and are posted to the main thread, tagged with the generation of the round that loaded the page.
 */
class TurnstileBridge(
    val verifier: TurnstileVerifier,
    val generation: Long,
) {
    @JavascriptInterface
    fun onToken(token: String?) {
        // Kind 1 marks a token result. Both callbacks post the same task type to verifier.handler.
        verifier.handler.post(TurnstileResultTask(this, verifier, token, 1))
    }

    /** Error, expiry and timeout callbacks of the widget. */
    @JavascriptInterface
    fun onError(message: String?) {
        // Kind 0 marks an error, expiry or timeout. Message may be null.
        verifier.handler.post(TurnstileResultTask(this, verifier, message, 0))
    }
}
