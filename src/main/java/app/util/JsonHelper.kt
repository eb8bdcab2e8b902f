package app.util

import android.util.Log
import android.webkit.WebView

/**
 * Guards of the WebView clients.
 */
object JsonHelper {
    /**
     * True, with a log line, when [view] is not the screen's current WebView: events of a WebView that
     * a rebuild has replaced are dropped.
     */
    fun shouldSkip(stage: String, view: WebView?, currentWebView: () -> WebView): Boolean {
        // Compared by identity, so only the current instance passes; a null view is always
        // skipped.
        if (view === currentWebView()) return false
        Log.i("webTrace", "skip $stage stale view hash=${System.identityHashCode(view)}")
        return true
    }
}
