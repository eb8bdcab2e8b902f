package app.webview

import android.content.Context
import app.offline.OfflinePackages
import app.route.RouteNavigator
import app.web.AppWebView
import app.webbridge.BridgeHandler
import app.webbridge.JsBridgeManager
import app.webbridge.PageTracker
import app.webbridge.TraceLogger
import org.json.JSONObject

/**
 * Creates the web screen's WebViews: settings, the screen's clients, a JS bridge of their own, and
 * the first load.
 */
class WebViewBuilder(
    private val context: Context,
    private val appNavigator: RouteNavigator,
    private val bridgeHandlers: ArrayList<Any>,
    private val interceptor: ExitInterceptController,
    private val clientAccessor: () -> WebViewClientImpl,
    private val chromeAccessor: () -> WebChromeClientImpl,
    private val pageTracker: PageTracker,
    private val entryInfo: WebEntryInfo,
    private val traceProperties: () -> JSONObject,
) {
    init {
        // The page opens an app route with {route, replace}, e.g. {"route": "/networkError"}.
        val navigate: BridgeHandler = { message, bridge ->
            val payload = message.payload as? Map<*, *>
            (payload?.get("route") as? String)?.let { appNavigator.navigate(it, replace = payload["replace"] == true) }
            bridge.respond(message, mapOf("accepted" to (payload?.get("route") is String)))
        }
        // The handler list is shared, so every bridge built later gets navigate.
        bridgeHandlers += "navigate" to navigate
    }

    /** [onCreated] gets the view, its bridge and the URL it loads, before the load starts. */
    fun create(url: String, createReason: String, onCreated: (AppWebView, JsBridgeManager, String) -> Unit): AppWebView {
        // Offline packages are loaded before each view makes its first request.
        OfflinePackages.load(context)
        val view = AppWebView(context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = clientAccessor()
        view.webChromeClient = chromeAccessor()
        // Each view gets its own bridge; a rebuilt view does not reuse the old one.
        val bridgeManager = JsBridgeManager(view, interceptor, bridgeHandlers)
        val props = traceProperties()
        props.put("reason", createReason)
        props.put("url", url)
        props.put("is_entry_url", url == entryInfo.startUrl)
        props.put("trace_id", pageTracker.traceId)
        // The identity hash tells a rebuilt WebView apart from the one it replaced in traces.
        props.put("webview_hash", System.identityHashCode(view))
        TraceLogger.log("webview_create", props)
        // The caller can wire up the view and its bridge before the first page callbacks arrive.
        onCreated(view, bridgeManager, url)
        view.loadUrl(url)
        return view
    }
}
