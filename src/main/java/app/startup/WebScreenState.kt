package app.startup

import E2.UrlNormalizer
import android.view.View

/**
 * Groups the WebView progress, load state and full screen view.
 */
data class WebScreenState(
    val loadingProgress: Float,
    val isProgressVisible: Boolean,
    val loadState: UrlNormalizer,
    val isWebContentVisible: Boolean,
    val fullScreenCustomView: View?
)
