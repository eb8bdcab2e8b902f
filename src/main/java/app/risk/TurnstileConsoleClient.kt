/*
 * Logs each WebView console message with its level, text, source and line under the
 * TurnstileVerifier tag.
 */
package app.risk

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/** Forwards WebView console messages to logcat. */
class TurnstileConsoleClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.i(
            "TurnstileVerifier",
            "console ${consoleMessage.messageLevel()} ${consoleMessage.message()} @${consoleMessage.sourceId()}:${consoleMessage.lineNumber()}",
        )
        // Returning true marks the message as handled by this client.
        return true
    }
}
