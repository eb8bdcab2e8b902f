/*
 * Drives TurnstileVerifier on a Robolectric WebView. start loads the challenge page, installs the
 * verifier's clients and registers a TurnstileBridge whose callbacks add results to the list. Each
 * start raises the bridge generation, so only the latest round can report, and only its first
 * report counts. Results arrive through the main looper, which is why tests idle before checking.
 */
package app.risk

import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebView
import app.webview.pageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TurnstileVerifierTest {
    private val challenge = HumanVerificationChallenge("ch-1", "rq-1", mapOf("deviceId" to "d"))
    private val verifier = TurnstileVerifier(WebView(RuntimeEnvironment.getApplication()))
    private val results = mutableListOf<HumanVerificationResult>()

    private fun start(): TurnstileBridge {
        verifier.start(challenge) { results += it }
        // The bridge is read back from the shadow WebView under the JavaScript name it was added
        // with.
        return shadowOf(verifier.webView).getJavascriptInterface("TurnstileBridge") as TurnstileBridge
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startLoadsTheChallengePageAndDeliversTheFirstResultOnce() {
        val bridge = start()
        val webView = shadowOf(verifier.webView)
        assertTrue(webView.webViewClient is TurnstileWebViewClient)
        assertTrue(webView.webChromeClient is TurnstileConsoleClient)
        assertTrue(webView.lastLoadDataWithBaseURL.data.contains("sitekey:\"1x00000000000000000000AA\""))
        // The first start in a fresh verifier is generation 1.
        assertEquals(1L, bridge.generation)

        bridge.onToken("cf-token")
        bridge.onError("late error")
        bridge.onToken("second token")
        // Bridge callbacks post to the main looper, so nothing reaches results until it is
        // drained.
        idle()
        // The first token closes the round, and the later error and token are dropped.
        assertEquals(1, results.size)
        val result = results.single()
        assertEquals("cf-token", result.token)
        assertTrue(result.isSuccess)
        assertEquals(listOf("ch-1", "rq-1", "guest_login"), listOf(result.challengeId, result.requestId, result.action))
        assertEquals(mapOf("deviceId" to "d"), result.extra)
    }

    @Test
    fun staleGenerationsAreDroppedAndEmptyTokensAreErrors() {
        val old = start()
        val current = start()
        // The old bridge still carries generation 1 while the current round is 2, so both of its
        // calls are ignored.
        old.onToken("stale")
        old.onError("stale error")
        idle()
        assertEquals(0, results.size)

        // A whitespace-only token counts as empty and comes back as a failure with code
        // empty_token.
        current.onToken("  ")
        idle()
        assertEquals("empty_token", results.single().errorCode)
        assertEquals(false, results.single().isSuccess)
    }

    @Test
    fun onlyMainFrameLoadErrorsEndTheRound() {
        start()
        val client = shadowOf(verifier.webView).webViewClient
        // A failed subresource does not end the round. Only a main-frame error does, reported as
        // webview_load_error with the error's description as the message.
        client.onReceivedError(verifier.webView, request(mainFrame = false), error("font missing"))
        assertEquals(0, results.size)
        client.onReceivedError(verifier.webView, request(mainFrame = true), error("host unreachable"))
        assertEquals(listOf("webview_load_error", "host unreachable"), results.map { it.errorCode } + results.map { it.errorMessage })
    }

    private fun request(mainFrame: Boolean) = pageRequest("http://127.0.0.1/page", mainFrame)

    private fun error(text: String) =
        object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription(): CharSequence = text
        }
}
