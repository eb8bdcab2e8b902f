package app.webcompat

import android.content.pm.PackageInfo
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewCompat

/** Answers an offline-package request for a path below a rule's prefix; null when it has no file. */
fun interface ResponseResolver {
    fun resolve(path: String): WebResourceResponse?
}

/**
 * WebViewCompat also answers on API levels that predate the platform's own getter.
 */
object WebViewProvider {
    /** The WebView package this process loaded, or null when none is loaded yet. */
    fun currentWebViewPackageInfo(): PackageInfo? = WebViewCompat.getCurrentLoadedWebViewPackage()
}
