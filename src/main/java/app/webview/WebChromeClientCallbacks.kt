/*
 * Immutable bundle of functions for WebChromeClient events: snapshot logging, progress updates,
 * showing and hiding a custom view, and the file chooser, which returns a Boolean.
 */
package app.webview

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

data class WebChromeClientCallbacks(
    val logSnapshot: (String, WebView?, String) -> Unit,
    val onProgressChanged: (Int) -> Unit,
    val onShowCustomView: (View, WebChromeClient.CustomViewCallback?) -> Unit,
    val onHideCustomView: () -> Unit,
    val onShowFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean,
)
