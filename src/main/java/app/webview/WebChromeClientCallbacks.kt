package app.webview

import D.n_2
import E4.f0_2
import app.chrome.MethodRef2
import app.content.TraceFunction
import app.startup.LogSnapshot

/**
 * Groups the logger and the chrome client callbacks so they are passed around as one value.
 */
data class WebChromeClientCallbacks(
    val logSnapshot: LogSnapshot,
    val onProgressChanged: f0_2,
    val onShowCustomView: MethodRef2,
    val onHideCustomView: TraceFunction,
    val onShowFileChooser: n_2,
)
