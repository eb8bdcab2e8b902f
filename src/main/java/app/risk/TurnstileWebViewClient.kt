/*
 * Watches page loading for the verifier. Finished loads are only logged, while a load error on the
 * main frame ends the round as a webview_load_error failure.
 */
package app.risk

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class TurnstileWebViewClient(val verifier: TurnstileVerifier) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        Log.i("TurnstileVerifier", "page finished url=$url")
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Log.w("TurnstileVerifier", "load error main=${request.isForMainFrame} url=${request.url} code=${error.errorCode} desc=${error.description}")
        // Subresource errors are only logged and leave the round running until a result or the
        // timeout.
        if (request.isForMainFrame) {
            verifier.reportError("webview_load_error", error.description?.toString())
        }
    }

}
