/*
 * Handles WebViewClient events for the app's WebView. Page lifecycle events, load errors, HTTP and
 * SSL errors and renderer loss are logged through logSnapshot and forwarded to the matching
 * handler in the WebViewClientCallbacks bundle. The page and error handlers first pass the event
 * through JsonHelper.shouldSkip with the currentWebView supplier, and return early when it says
 * so. Requests from the current WebView may be answered from OfflinePackages asset rules.
 * Navigations are split between the in-app navigator, the WebView itself and external apps. The
 * navigator field is assigned after construction and may be null.
 */
package app.webview

import app.offline.OfflinePackages
import app.report.ReportHandler
import app.route.RouteNavigator
import app.util.JsonHelper
import app.webcompat.ResponseResolver
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.HttpURLConnection
import java.net.URISyntaxException
import java.net.URLEncoder

class WebViewClientImpl(
    private val callbacks: WebViewClientCallbacks
) : WebViewClient() {
    // Receives user-clicked http(s) links as in-app routes
    var navigator: RouteNavigator? = null

    /**
     * Logs whether the renderer crashed or stopped without crashing. Both paths return true.
     */
    private fun handleRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        val renderProcessGoneTag = "WebViewClient"
        if (detail != null && detail.didCrash()) {
            Log.e(renderProcessGoneTag, "Render process crashed!")
            return true
        }
        Log.e(renderProcessGoneTag, "Render process gone!")
        return true
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        // Each page, load-error, HTTP-error and SSL handler here uses this gate. When shouldSkip
        // returns true, the event is neither logged nor forwarded.
        if (JsonHelper.shouldSkip("onPageCommitVisible", view, callbacks.currentWebView)) return
        callbacks.logSnapshot("onPageCommitVisible", view, "url=$url")
        callbacks.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (JsonHelper.shouldSkip("onPageFinished", view, callbacks.currentWebView)) return
        callbacks.logSnapshot("onPageFinished", view, "url=$url")
        callbacks.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (JsonHelper.shouldSkip("onPageStarted", view, callbacks.currentWebView)) return
        super.onPageStarted(view, url, favicon)
        Log.i("webCheck", "pageStart, url: $url")
        callbacks.logSnapshot("onPageStarted", view, "url=$url")
        callbacks.onPageStarted(view, url)
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (JsonHelper.shouldSkip("onReceivedErrorLegacy", view, callbacks.currentWebView)) return
        callbacks.logSnapshot(
            "onReceivedErrorLegacy",
            view,
            "errorCode=$errorCode description=$description failingUrl=$failingUrl"
        )
        // Forwarded without a main-frame check, since this legacy callback carries no request to
        // test.
        callbacks.onLegacyLoadError(failingUrl, errorCode)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        if (JsonHelper.shouldSkip("onReceivedError", view, callbacks.currentWebView)) return
        Log.i("webError", "url " + request?.url + " error: " + error)
        callbacks.logSnapshot(
            "onReceivedError",
            view,
            "request=" + request?.url +
                " isMain=" + request?.isForMainFrame +
                " code=" + error?.errorCode +
                " desc=" + error?.description
        )
        // Only main-frame failures reach the callbacks; subresource errors are only logged. A null
        // error is passed as code 0 with a null description.
        if (request?.isForMainFrame == true) {
            callbacks.onMainFrameLoadError(
                request.url.toString(),
                error?.errorCode ?: 0,
                error?.description?.toString()
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        if (JsonHelper.shouldSkip("onReceivedHttpError", view, callbacks.currentWebView)) return
        super.onReceivedHttpError(view, request, response)
        Log.i("webError", "url " + request?.url + " httpError: " + response)
        callbacks.logSnapshot(
            "onReceivedHttpError",
            view,
            "request=" + request?.url + " isMain=" + request?.isForMainFrame + " status=" + response?.statusCode
        )
        if (request?.isForMainFrame == true) {
            val statusCode = response?.statusCode ?: 0
            // HTTP_BAD_REQUEST is 400, so a 404 or 500 is forwarded while a 304 is not. A null
            // response becomes 0 and is ignored.
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                callbacks.onMainFrameHttpError(request.url.toString(), statusCode)
            }
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (JsonHelper.shouldSkip("onReceivedSslError", view, callbacks.currentWebView)) return
        // The base WebViewClient cancels the request. The URL reported is the view's current URL,
        // or an empty string when the view is null.
        super.onReceivedSslError(view, handler, error)
        Log.i("webError", "sslError")
        callbacks.logSnapshot("onReceivedSslError", view, "primary=${error?.primaryError} failing=${view?.url}")
        callbacks.onSslError(view?.url ?: "", error?.primaryError)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Compared by identity before any handling, so the callbacks learn whether the lost
        // renderer belonged to the active WebView.
        val currentWebView = view === callbacks.currentWebView()

        // Default handling
        handleRenderProcessGone(view, detail)

        // Below API 26 a crash is assumed and the priority is left null. On newer versions both
        // values are null when detail is null.
        val didCrash = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) detail?.didCrash() else true
        val rendererPriorityAtExit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            detail?.rendererPriorityAtExit()
        else
            null
        callbacks.logSnapshot(
            "onRenderProcessGone",
            view,
            "didCrash=" + didCrash + " priority=" + rendererPriorityAtExit
        )
        callbacks.onRenderProcessGone(view, didCrash, rendererPriorityAtExit, currentWebView)
        // Returning true tells the platform the app has handled the loss, so the app process is
        // not killed along with the renderer.
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (view == callbacks.currentWebView()) {
            val intercept = "intercept"
            Log.i("webIntercept", intercept)
            request.url?.let { uri ->
                val bridge = callbacks.jsBridgeManager().bridge
                var response: WebResourceResponse? = null
                // A host with no entry in OfflinePackages.out skips the offline lookup and falls
                // through to the base implementation.
                uri.host?.let { host ->
                    OfflinePackages.out[host]?.let { info ->
                        val caller = ReportHandler(uri, bridge)
                        if (uri.host == info.id) {
                            Log.i("Offline", "uri is: " + uri)
                        }
                        // First https rule matching authority and path prefix that yields a response wins
                        for (rule in info.assetLoader.rules) {
                            var parse: ResponseResolver? = null
                            // A rule applies only to https URIs with its authority and a path
                            // starting with rule.prefix. Otherwise parse stays null, resolved is
                            // null, and the loop moves to the next rule.
                            if (uri.scheme == "https" &&
                                uri.authority == rule.authority &&
                                uri.path?.startsWith(rule.prefix) == true
                            ) {
                                parse = rule.parse
                            }
                            val resolved = parse?.resolve(uri.path?.replaceFirst(Regex(rule.prefix), "") ?: "")
                            if (resolved != null) {
                                response = resolved
                                break
                            }
                        }
                        // Runs once per offline entry. The first .html request calls the
                        // ReportHandler with whether an offline response was found, and the flag
                        // is then set even when none was.
                        if (!info.reported && uri.path?.endsWith(".html") == true) {
                            Log.i("Offline1", "report uri is: " + uri + " " + response)
                            caller(response != null)
                            info.reported = true
                        }
                    }
                }
                // Without an offline response, the base class answers; it returns null, so the
                // WebView loads from the network.
                return response ?: return super.shouldInterceptRequest(view, request)
            }
        }
        // Other WebViews, and requests without a URI, get null and load normally.
        return null
    }

    /**
     * Opens user-clicked http(s) links as in-app routes and hands other
     * schemes to external apps, falling back to the Play Store.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val uri = request.url.toString()

        // Determine the type of interaction
        val type = when {
            request.hasGesture() -> "click"
            request.isRedirect -> "redirect"
            request.method == "POST" -> "formsubmit"
            else -> "other"
        }

        Log.d("WebViewClient", "shouldOverrideUrlLoading: $uri")

        // Handle standard web URLs
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // Only a click to a different URL is taken over by the navigator
            val isUserClick = (type == "click" && uri != view.url)

            if (isUserClick) {
                val encodedUrl = URLEncoder.encode(uri, "UTF-8")
                // With no navigator set, nothing navigates, yet the return below still stops the
                // WebView from loading the link.
                navigator?.navigate("/home?url=$encodedUrl", replace = false)

                // Returning true keeps the WebView from loading the URL itself
                return true
            }

            if (type == "click" && uri == view.url) {
                return false
            }

            // Anything else is loaded by the WebView.
            return false
        }

        // Handle non-web schemes (e.g. market://, intent://, external apps)
        // If it's not HTTP/HTTPS, it's likely an external app request.
        try {
            val intent: Intent = if (uri.startsWith("intent://")) {
                Intent.parseUri(uri, Intent.URI_INTENT_SCHEME).apply {
                    // Web content may only reach browsable activities
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    // With component and selector cleared, the intent can resolve only through
                    // implicit matching, which the browsable category narrows.
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            }

            // If an app can handle this intent, start it
            if (view.context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                view.context.startActivity(intent)
                return true
            }

            // If no app handles it (e.g. market link on device without Play Store or custom scheme not installed)
            // Try to extract package name and direct to Play Store
            val packageName = intent.getPackage() ?: extractPackageParam(uri)

            if (!packageName.isNullOrEmpty()) {
                try {
                    val marketIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                    view.context.startActivity(marketIntent)
                    return true
                } catch (e: Exception) {
                    // Ignored; the URL is still consumed below
                }
            }

        } catch (e: URISyntaxException) {
            // Parse and launch failures are printed, and the URL is still consumed.
            e.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        // Non-http(s) URLs are always consumed
        return true
    }

    companion object {
        /**
         * Returns the value after "package=" up to the next ';', or null when absent.
         */
        private fun extractPackageParam(uriString: String): String? {
            val packageIndex = uriString.indexOf("package=")
            if (packageIndex < 0) return null
            val packageStart = packageIndex + "package=".length
            val rest = uriString.substring(packageStart)
            val semiIndex = rest.indexOf(';')
            return if (semiIndex >= 0) rest.substring(0, semiIndex) else rest
        }
    }
}
