/*
 * Web screen display state: progress, page status, visibility flags and any full-screen custom
 * view.
 */
package app.startup

import android.view.View

data class WebScreenState(
    val loadingProgress: Float,
    val isProgressVisible: Boolean,
    val loadState: PageStatus,
    val isWebContentVisible: Boolean,
    val fullScreenCustomView: View?
)
