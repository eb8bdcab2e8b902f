package app.web

import android.content.Context
import android.webkit.WebView

/**
 * The app's WebView type; WebViewBuilder creates it and the bridge and recovery code hold it.
 */
open class AppWebView(context: Context) : WebView(context)
