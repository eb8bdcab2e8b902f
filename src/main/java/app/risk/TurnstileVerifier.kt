/*
 * Runs one Cloudflare Turnstile challenge at a time in a WebView and delivers at most one
 * HumanVerificationResult per start. start bumps the generation, stores the challenge and
 * callback, and arms a 30 s timeout on a main-thread handler. It then loads an inline page whose
 * widget calls the TurnstileBridge interface. Success comes through TurnstileResultTask, and
 * failures come through reportError from the task, the WebView client or the timeout. The
 * generation counter, the finished flag and the cleared handler queue make late callbacks from a
 * replaced page, or ones arriving after completion, find nothing to do.
 */
package app.risk

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import app.webbridge.HostConfig
import com.welvitra.dynamicdisk.R
import org.json.JSONObject

class TurnstileVerifier(webView: WebView) {
    val webView: WebView = webView
    /**
     * Main-looper handler that holds the timeout; start and both result paths clear its whole
     * queue.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Incremented on each start and handed to the new bridge; callbacks whose bridge generation
     * differs are ignored.
     */
    var generation: Long = 0
    var startedAt: Long = 0L
    var config: HumanVerificationChallenge? = null
    var callback: ((HumanVerificationResult) -> Unit)? = null
    var finished: Boolean = false

    fun reportError(code: String, message: String?) {
        // With no challenge stored, e.g. before the first start, nothing is reported.
        val challenge = config ?: return
        // Failure result: no token, the given code, the message cut to 240 chars, and the
        // challenge's ids and extra.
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
        // Only the first result counts: finished is set, the pending timeout is removed, and the
        // callback is cleared before it runs, so later errors find nothing to call.
        if (!finished) {
            finished = true
            handler.removeCallbacksAndMessages(null)
            val cb = callback
            callback = null
            cb?.invoke(result)
        }
    }

    /**
     * Starts a round for [challenge]: a new generation (older pages' callbacks are dropped), the
     * challenge page with the Turnstile widget in [webView], and a timeout; [callback] gets the one
     * result on the main thread.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun start(challenge: HumanVerificationChallenge, callback: (HumanVerificationResult) -> Unit) {
        // Drops a timeout left over from a previous round before a new one is armed.
        handler.removeCallbacksAndMessages(null)
        // Any bridge from an earlier page now holds an older generation, so its callbacks are
        // ignored.
        generation++
        startedAt = System.currentTimeMillis()
        config = challenge
        this.callback = callback
        finished = false
        // Reports a timeout failure after 30 s unless a result is delivered or start runs again
        // first.
        handler.postDelayed({ reportError("timeout", "Cloudflare Turnstile timed out") }, TIMEOUT_MS)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = TurnstileWebViewClient(this)
        webView.webChromeClient = TurnstileConsoleClient()
        // A fresh bridge for each start, tied to this generation and exposed to page scripts as
        // TurnstileBridge.
        webView.addJavascriptInterface(TurnstileBridge(this, generation), "TurnstileBridge")
        // JSONObject.quote wraps the key in double quotes and escapes it, so it replaces SITE_KEY
        // in the page as a JS string literal.
        val siteKey = JSONObject.quote(webView.context.getString(R.string.turnstile_site_key))
        // The base URL gives the inline page the configured host's http origin.
        webView.loadDataWithBaseURL("http://${HostConfig.host}/", PAGE.replace("SITE_KEY", siteKey), "text/html", "utf-8", null)
    }

    companion object {
        const val TIMEOUT_MS = 30_000L

        /** The challenge page: renders the widget (action guest_login) and reports to TurnstileBridge. */
        private const val PAGE =
            "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">" +
                "<script src=\"https://challenges.cloudflare.com/turnstile/v0/api.js?onload=render\" async></script>" +
                "<script>function render(){turnstile.render('#w',{sitekey:SITE_KEY,action:'guest_login'," +
                "callback:function(t){TurnstileBridge.onToken(t)}," +
                "'error-callback':function(e){TurnstileBridge.onError('error '+e)}," +
                "'expired-callback':function(){TurnstileBridge.onError('expired')}," +
                "'timeout-callback':function(){TurnstileBridge.onError('timeout')}})}</script>" +
                "</head><body><div id=\"w\"></div></body></html>"
    }
}
