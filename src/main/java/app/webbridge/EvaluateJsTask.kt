package app.webbridge

/**
 * Posted to the bridge's WebView; kind 1, the one WebBridge posts, evaluates the script there.
 */
class EvaluateJsTask(
    private val bridge: WebBridge,
    private val script: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // The result callback is null, so the script's value is discarded; other kinds do nothing.
        if (kind == 1) bridge.webView.evaluateJavascript(script, null)
    }
}
