/*
 * Owns one AppWebView at a time and turns its page, progress, error and full-screen events into
 * updates of a single WebScreenState flow that callers read through `state`. The helpers built
 * below get lambdas rather than values, so each read of `webView`, `currentUrl` or `retryCount`
 * sees the field as it is at call time, even after a rebuild has swapped the view. Load errors go
 * to the domain switcher, which answers through this model's methods to load a fallback URL, show
 * loading or error states, or rebuild the WebView. A rebuild clears every pending flag, installs a
 * new view, bumps `rebuildCountState` and destroys the old view later on the main dispatcher. When
 * the entry info marks the launch as a recovery launch, `init` also schedules a delayed blank-page
 * check.
 */
package app.startup

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.recovery.RecoveryController
import app.route.RouteMapper
import app.route.RouteNavigator
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope as modelScope
import app.session.persistValueAction
import app.splash.TimeoutHandler
import app.url.normalizeUrl
import app.web.AppWebView
import app.webbridge.JsBridgeManager
import app.webbridge.PageTracker
import app.webbridge.TraceLogger
import app.webview.DomainSwitcher
import app.webview.ExitInterceptController
import app.webview.WebChromeClientCallbacks
import app.webview.WebChromeClientImpl
import app.webview.WebEntryInfo
import app.webview.WebFileChooser
import app.webview.WebRecovery
import app.webview.WebViewBuilder
import app.webview.WebViewClientCallbacks
import app.webview.WebViewClientImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 网页页面模型，负责域名切换、异常恢复、JS 桥和状态分发。
 */
class WebScreenModel(
    context: Context,
    val initialUrl: String,
    private val appNavigator: RouteNavigator,
    private val routeMapper: RouteMapper,
    initialWebFileChooser: WebFileChooser
) : ScreenModel {
    /**
     * 页面状态。
     */
    private val _state = MutableStateFlow(
        WebScreenState(
            loadingProgress = 0f,
            isProgressVisible = false,
            loadState = PageStatus.LOADING,
            isWebContentVisible = false,
            fullScreenCustomView = null
        )
    )

    /**
     * 网页重建次数。
     */
    private val rebuildCount = MutableStateFlow(0)

    /**
     * 当前实际加载的 URL。
     */
    var currentUrl: String = initialUrl

    /**
     * Read anew on every file-chooser request in the chrome client lambda, so assigning a new
     * chooser affects only later requests.
     */
    var webFileChooser: WebFileChooser = initialWebFileChooser

    val state: StateFlow<WebScreenState> = _state.asStateFlow()
    val rebuildCountState: StateFlow<Int> = rebuildCount.asStateFlow()
    /**
     * The same list instance is handed to the builder; nothing in this model adds to it.
     */
    private val bridgeHandlers = ArrayList<Any>()
    /**
     * The interceptor reads the current WebView through a lambda; `onDispose` cancels its `job`.
     */
    val webViewInterceptor = ExitInterceptController(
        context = context,
        modelScope = modelScope,
        currentWebView = { webView }
    )
    private val entryInfo = WebEntryInfo(
        context = context,
        initialUrl = initialUrl
    )
    /**
     * `retryCount` lives in this model but the controller changes it through
     * `onRetryCountChanged`; `rebuildWebView` calls `reset` on it before each rebuild.
     */
    val recoveryController = RecoveryController(
        modelScope = modelScope,
        stateFlow = { _state },
        webView = { webView },
        getCurrentUrl = { currentUrl },
        getRetryCount = { retryCount },
        traceProperties = ::webTraceProperties,
        onRetryCountChanged = { retryCount = it }
    )
    /**
     * Before the view has a URL, `webView.url` is null and the tracker falls back to `initialUrl`.
     */
    private val pageTracker = PageTracker(
        modelScope = modelScope,
        traceProperties = ::webTraceProperties,
        urlResolver = { webView.url ?: initialUrl }
    )
    private val domainSwitcher: DomainSwitcher = DomainSwitcher(
        modelScope = modelScope,
        createFailureReason = { url, kind -> TimeoutHandler.buildFailureReason(url, kind?.name) },
        isFallbackRouteUrl = { url: String -> url.startsWith("api://") },
        getCurrentUrl = { currentUrl },
        awaitDelay = { delayMs: Long -> delay(delayMs) },
        traceCurrentWebViewSnapshot = ::logWebViewSnapshot,
        loadFallbackUrl = ::loadFallbackUrl,
        showDomainSwitchLoading = ::showDomainSwitchLoading,
        showUnknownLoadError = ::showUnknownLoadError,
        showNetworkError = ::showNetworkError,
        trackDomainSwitch = pageTracker::trackDomainSwitch,
        rebuildForDomainSwitch = ::rebuildForDomainSwitch,
        currentWebView = { webView }
    )
    /**
     * Domain decisions are delegated to the domain switcher, and rebuild or white-screen requests
     * come back through `onSilentRebuildRequested` and `onWhiteScreenErrorRequested`.
     */
    private val webRecovery = WebRecovery(
        modelScope = modelScope,
        initialUrl = initialUrl,
        entryInfo = entryInfo,
        pageTracker = pageTracker,
        getState = { _state.value },
        getCurrentUrl = { currentUrl },
        currentWebView = { webView },
        traceCurrentWebViewSnapshot = ::logWebViewSnapshot,
        shouldSwitchDomainForFailedUrl = domainSwitcher::shouldSwitchDomainForFailedUrl,
        switchCurrentDomain = domainSwitcher::switchCurrentDomain,
        onSilentRebuildRequested = ::onSilentRebuildRequested,
        onWhiteScreenErrorRequested = ::onWhiteScreenErrorRequested
    )
    /**
     * The legacy error callback supplies (url, code), while `handleLoadError` takes (code, url),
     * so the lambda swaps the order.
     */
    private val webViewClient = WebViewClientImpl(WebViewClientCallbacks(
        currentWebView = { webView },
        jsBridgeManager = { jsBridgeManager },
        logSnapshot = ::logWebViewSnapshot,
        onPageStarted = ::onWebPageStarted,
        onPageFinished = ::onWebPageFinished,
        onPageCommitVisible = ::onWebPageCommitVisible,
        onLegacyLoadError = { url, code -> domainSwitcher.handleLoadError(code, url) },
        onMainFrameLoadError = ::onMainFrameLoadError,
        onMainFrameHttpError = ::onMainFrameHttpError,
        onSslError = ::onWebSslError,
        onRenderProcessGone = ::onWebRenderProcessGone
    )).apply { navigator = appNavigator }
    /**
     * File-chooser requests go to whichever `webFileChooser` is assigned when the request arrives.
     */
    private val webChromeClient = WebChromeClientImpl(WebChromeClientCallbacks(
        logSnapshot = ::logWebViewSnapshot,
        onProgressChanged = ::onWebProgressChanged,
        onShowCustomView = ::onShowFullScreenCustomView,
        onHideCustomView = ::onHideFullScreenCustomView,
        onShowFileChooser = { cb, params -> webFileChooser.fileChooserLauncher(cb, params) }
    ))
    /**
     * This must be initialized before `webView` below, because `createWebView` uses it during
     * construction. The client accessors defer their reads in the same way.
     */
    private val webViewBuilder = WebViewBuilder(
        context = context,
        appNavigator = appNavigator,
        bridgeHandlers = bridgeHandlers,
        interceptor = webViewInterceptor,
        clientAccessor = { webViewClient },
        chromeAccessor = { webChromeClient },
        pageTracker = pageTracker,
        entryInfo = entryInfo,
        traceProperties = ::webTraceProperties
    )

    /**
     * Assigned only inside the builder callback in `createWebView`. Reading it before that
     * callback has run throws UninitializedPropertyAccessException.
     */
    lateinit var jsBridgeManager: JsBridgeManager
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Zero only before the first `createWebView` call, so only the first view is created with the
     * reason "initial".
     */
    private var createCount = 0
    private var retryCount = 0
    /**
     * Both flags are only set and cleared in this model and reported in `web_main_frame_error`.
     * Page finish and rebuild clear them.
     */
    private var domainSwitchPending = false
    /**
     * Set when a fallback URL is loaded into the same view.
     */
    private var fallbackPending = false

    /**
     * Declared after every helper, so the lambdas above only read it once construction has reached
     * here. Only `rebuildWebView` replaces it.
     */
    var webView: AppWebView = createWebView(initialUrl)
        private set

    init {
        Log.i(
            "webTrace",
            "WebScreenModel.init initialUrl=$initialUrl entrySource=${entryInfo.entrySource} entryRoute=${entryInfo.entryRoute} entryRawRoute=${entryInfo.entryRawRoute} entryRouteReason=${entryInfo.entryRouteReason} entryFlags=${entryInfo.entryFlags} processAgeMs=${entryInfo.startupElapsedMs} lastTopUrl=${entryInfo.lastTopUrl} highRisk=${entryInfo.isRecoveryLaunch} recentRendererGone=${entryInfo.hasRecentRendererGone} recentRendererGoneAgeMs=${entryInfo.lastRendererGoneAgeMs}"
        )
        // There are three outcomes. A launch that is not a recovery launch skips the check. A URL
        // already carrying "_wr=1" skips it as already recovered. Any other launch runs the check
        // after 3500 ms.
        if (!entryInfo.isRecoveryLaunch) {
            Log.i(
                "webTrace",
                "startupBlankGuard skip reason=notHighRisk entrySource=${entryInfo.entrySource} processAgeMs=${entryInfo.startupElapsedMs} lastTopUrl=${entryInfo.lastTopUrl} recentRendererGone=${entryInfo.hasRecentRendererGone} recentRendererGoneAgeMs=${entryInfo.lastRendererGoneAgeMs}"
            )
        } else if ("_wr=1" in initialUrl) {
            Log.i("webTrace", "startupBlankGuard skip reason=alreadyRecovered initialUrl=$initialUrl")
        } else {
            Log.i(
                "webTrace",
                "startupBlankGuard schedule delayMs=3500 entrySource=${entryInfo.entrySource} entryRoute=${entryInfo.entryRoute} entryFlags=${entryInfo.entryFlags} processAgeMs=${entryInfo.startupElapsedMs} lastTopUrl=${entryInfo.lastTopUrl} recentRendererGone=${entryInfo.hasRecentRendererGone} recentRendererGoneAgeMs=${entryInfo.lastRendererGoneAgeMs}"
            )
            // The generation is taken now, before the delay, so the check receives the value
            // current at scheduling time, not the value 3.5 s later.
            val loadGeneration = webRecovery.loadGeneration
            modelScope.launch {
                // 启动后延迟检查页面是否仍为空白
                delay(3500L)
                webRecovery.checkStartupBlank(loadGeneration)
            }
        }
    }

    /**
     * A fresh object is built on each call, so callers can add keys without affecting one another.
     * Nullable entries become "" and a missing renderer-gone age becomes -1, so every key gets a
     * non-null value.
     */
    private fun webTraceProperties(): JSONObject = JSONObject().apply {
        put("entry_source", entryInfo.entrySource)
        put("entry_route", entryInfo.entryRoute)
        put("entry_raw_route", entryInfo.entryRawRoute.orEmpty())
        put("entry_route_reason", entryInfo.entryRouteReason.orEmpty())
        put("entry_flags", entryInfo.entryFlags)
        put("process_age_ms", entryInfo.startupElapsedMs)
        put("initial_url", entryInfo.startUrl)
        put("last_top_url", entryInfo.lastTopUrl.orEmpty())
        put("is_high_risk_startup", entryInfo.isRecoveryLaunch)
        put("has_recent_renderer_gone", entryInfo.hasRecentRendererGone)
        put("recent_renderer_gone_age_ms", entryInfo.lastRendererGoneAgeMs ?: -1L)
        put("webview_version", entryInfo.webViewVersion)
    }

    /**
     * Logs one line now, then a second line from a runnable posted to the view. That second line
     * shows url, progress and attachment once the queued work has run.
     */
    private fun logWebViewSnapshot(stage: String, view: WebView?, extra: String) {
        if (view == null) {
            Log.i("webTrace", "$stage view=null $extra")
            return
        }
        var historyUrl: String? = null
        // If reading the history fails, `historyUrl` stays null and the log line still goes out.
        try {
            historyUrl = view.copyBackForwardList().currentItem?.url
        } catch (e: Exception) {
        }
        val now = System.currentTimeMillis()
        Log.i(
            "webTrace",
            "$stage ts=$now url=${view.url} original=${view.originalUrl} history=$historyUrl progress=${view.progress} attached=${view.isAttachedToWindow} extra=$extra"
        )
        view.post {
            Log.i(
                "webTrace",
                "$stage next ts=${System.currentTimeMillis()} url=${view.url} progress=${view.progress} attached=${view.isAttachedToWindow}"
            )
        }
    }

    /**
     * 创建并配置 WebView。
     */
    private fun createWebView(url: String): AppWebView {
        val createReason = if (createCount == 0) "initial" else "rebuild"
        createCount += 1
        // The builder's callback hands back the bridge manager and the URL to track. Its first
        // argument is ignored.
        return webViewBuilder.create(url, createReason) { _, bridgeManager, trackUrl ->
            jsBridgeManager = bridgeManager
            currentUrl = trackUrl
        }
    }

    /**
     * 隐藏网页全屏自定义视图，供返回键和切换 tab 等场景释放全屏覆盖层。
     */
    fun hideFullScreenCustomView(notifyWebChromeClient: Boolean) {
        // The stored callback is cleared before the early return, so it is invoked at most once
        // per shown view. A second call with nothing shown returns here.
        val callback = customViewCallback
        customViewCallback = null
        if (_state.value.fullScreenCustomView == null && callback == null) return

        // Clearing the view in state removes the full-screen overlay whether or not the chrome
        // client is notified.
        _state.update { it.copy(fullScreenCustomView = null) }
        if (notifyWebChromeClient) {
            // 通知 WebChromeClient 自定义视图已隐藏。
            runCatching { callback?.onCustomViewHidden() }
                .onFailure { Log.w("webTrace", "hideFullScreenCustomView callback failed: ${it.message}", it) }
        }
    }

    /**
     * 统计 loading 页面停留时长。
     */
    fun trackLoadingTime(isStart: Boolean) {
        // The URL is `currentUrl`, or `webView.url` if that is empty, or `initialUrl` if both are
        // missing, and it is normalized in every case.
        val loadingUrl = normalizeUrl(currentUrl.ifEmpty { webView.url ?: initialUrl })
        if (isStart) {
            // A non-null `loadingStart` means a session is open, so repeated start calls log
            // `loading_page_view` only once until an end call.
            if (pageTracker.loadingStart == null) {
                pageTracker.loadingStart = System.currentTimeMillis()
                val props = pageTracker.baseProperties()
                props.put("trace_id", pageTracker.traceId)
                props.put("url", loadingUrl)
                PageTracker.log("loading_page_view", props)
            }
            return
        }
        // An end call without a matching start returns without logging.
        val start = pageTracker.loadingStart ?: return
        pageTracker.loadingStart = null
        // For example, a start at 10,000 ms and an end at 12,500 ms give 2.5 seconds. A negative
        // difference from a clock change counts as 0.
        val durationSeconds = maxOf(0L, System.currentTimeMillis() - start) / 1000.0
        val props = pageTracker.baseProperties()
        props.put("trace_id", pageTracker.traceId)
        props.put("url", loadingUrl)
        props.put("stay_duration", durationSeconds)
        PageTracker.log("loading_page_duration", props)
    }

    /**
     * 重建 WebView 并触发页面重新加载。
     */
    private fun rebuildWebView(targetUrl: String, reason: String) {
        // Any full-screen view belongs to the old WebView, so it is dropped and its callback
        // notified before the swap.
        hideFullScreenCustomView(notifyWebChromeClient = true)
        val oldWebView = webView
        recoveryController.reset()
        val props = webTraceProperties()
        props.put("stage", "requested")
        props.put("reason", reason)
        props.put("target_url", targetUrl)
        props.put("old_webview_hash", System.identityHashCode(oldWebView))
        props.put("old_url", oldWebView.url.orEmpty())
        props.put("old_original_url", oldWebView.originalUrl.orEmpty())
        props.put("old_progress", oldWebView.progress)
        props.put("retry_count", retryCount)
        TraceLogger.log("webview_rebuild", props)
        // Clears the pending flags in both this model and `webRecovery`. `rebuildForDomainSwitch`
        // sets `domainSwitchPending` again only after this returns.
        webRecovery.domainSwitchPending = false
        webRecovery.pendingRetry = false
        domainSwitchPending = false
        fallbackPending = false
        Log.i("webTrace", "rebuildWebView reason=$reason oldHash=${System.identityHashCode(oldWebView)} target=$targetUrl")

        // `createCount` is already above 0 here, so the builder receives the reason "rebuild".
        webView = createWebView(targetUrl)
        val createProps = webTraceProperties()
        createProps.put("stage", "new_webview_created")
        createProps.put("reason", reason)
        createProps.put("target_url", targetUrl)
        createProps.put("old_webview_hash", System.identityHashCode(oldWebView))
        createProps.put("new_webview_hash", System.identityHashCode(webView))
        createProps.put("retry_count", retryCount)
        TraceLogger.log("webview_rebuild", createProps)

        // Incremented after `webView` is replaced, so a collector reacting to the new count reads
        // the new instance.
        rebuildCount.update { it + 1 }

        // 销毁旧 WebView
        modelScope.launch(Dispatchers.Main) {
            // Destruction runs in a later main-dispatcher coroutine. The closure keeps the old
            // view alive until then, and any exception is only logged.
            val hashCode = oldWebView.hashCode()
            val oldUrl = oldWebView.url
            Log.i("webTrace", "Destroying old WebView: $hashCode with URL: $oldUrl")

            try {
                val destroyProps = webTraceProperties()
                destroyProps.put("stage", "old_webview_destroy_begin")
                destroyProps.put("reason", reason)
                destroyProps.put("old_webview_hash", System.identityHashCode(oldWebView))
                destroyProps.put("old_url", oldWebView.url.orEmpty())
                TraceLogger.log("webview_rebuild", destroyProps)

                // 停止当前加载并销毁 WebView
                oldWebView.stopLoading()
                oldWebView.destroy()

                val destroyDoneProps = webTraceProperties()
                destroyDoneProps.put("stage", "old_webview_destroyed")
                destroyDoneProps.put("reason", reason)
                destroyDoneProps.put("old_webview_hash", hashCode)
                TraceLogger.log("webview_rebuild", destroyDoneProps)
                Log.i("webTrace", "WebView $hashCode destroyed completely.")
            } catch (e: Exception) {
                Log.e("webTrace", "Error destroying WebView $hashCode", e)
            }
        }
    }

    private fun onWebPageStarted(view: WebView?, url: String?) {
        webRecovery.onPageStarted(url)
        // Empty or null URLs leave `currentUrl` unchanged.
        if (!url.isNullOrEmpty()) currentUrl = url
        _state.update { it.copy(loadState = PageStatus.LOADING, isProgressVisible = true) }
    }

    private fun onWebPageFinished(view: WebView, url: String) {
        // A failed main frame still finishes; its error state stays.
        _state.update { if (it.loadState is Error) it.copy(isProgressVisible = false) else it.copy(loadState = PageStatus.LOADED, isProgressVisible = false) }
        // A finished page ends any pending domain switch or fallback load.
        domainSwitchPending = false
        fallbackPending = false
        WebEntryInfo.prefetchUrl(modelScope, url)
        webRecovery.onPageFinished(url)
    }

    private fun onWebPageCommitVisible(view: WebView, url: String) {
        webRecovery.onPageCommitVisible(url)
        recoveryController.onPageCommitVisible(view)
    }

    /**
     * The error is logged together with both pending flags, then passed to the domain switcher,
     * which decides between fallback, switch or error state.
     */
    private fun onMainFrameLoadError(url: String, errorCode: Int, description: String?) {
        val props = webTraceProperties()
        props.put("url", url)
        props.put("error_code", errorCode)
        props.put("description", description.orEmpty())
        props.put("fallback_pending", fallbackPending)
        props.put("domain_switch_pending", domainSwitchPending)
        TraceLogger.log("web_main_frame_error", props)
        domainSwitcher.handleLoadError(errorCode, url)
    }

    private fun onMainFrameHttpError(url: String, statusCode: Int) {
        TraceLogger.log("web_main_frame_http_error", webTraceProperties().put("url", url).put("status_code", statusCode))
        // A status of 404, for example, becomes Error("http_404"). The later page-finish keeps
        // that error and only hides the progress bar.
        _state.update { it.copy(loadState = Error("http_$statusCode"), isProgressVisible = false) }
    }

    private fun onWebSslError(url: String, primaryError: Int?) {
        // SSL errors are only logged and leave the page state unchanged. A null primary error is
        // recorded as -1.
        TraceLogger.log("web_ssl_error", webTraceProperties().put("url", url).put("primary_error", primaryError ?: -1))
    }

    private fun onWebRenderProcessGone(view: WebView?, didCrash: Boolean?, rendererPriorityAtExit: Int?, isCurrentWebView: Boolean) {
        // Read back by WebEntryInfo as an elapsedRealtime on the next start.
        modelScope.launch { persistValueAction(4, SystemClock.elapsedRealtime().toString()) }
        val props = webTraceProperties()
        // JSONObject.NULL keeps each key present even when the platform gives no value.
        props.put("did_crash", didCrash ?: JSONObject.NULL)
        props.put("renderer_priority", rendererPriorityAtExit ?: JSONObject.NULL)
        props.put("is_current_webview", isCurrentWebView)
        TraceLogger.log("web_render_process_gone", props)
        // A gone renderer leaves its WebView unusable: the current one is replaced, marked recovered.
        if (isCurrentWebView) {
            val target = if ("_wr=1" in currentUrl) currentUrl else Uri.parse(currentUrl).buildUpon().appendQueryParameter("_wr", "1").build().toString()
            rebuildWebView(target, "render_process_gone")
        }
    }

    private fun onWebProgressChanged(newProgress: Int) {
        // Progress 42 gives 0.42 with the bar shown, and progress 100 gives 1.0 with the bar
        // hidden.
        _state.update { it.copy(loadingProgress = newProgress / 100f, isProgressVisible = newProgress < 100) }
    }

    private fun onShowFullScreenCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
        // The callback is kept so `hideFullScreenCustomView` can notify the chrome client later.
        customViewCallback = callback
        _state.update { it.copy(fullScreenCustomView = view) }
    }

    // The chrome client itself hid the view, so it is not called back.
    private fun onHideFullScreenCustomView() = hideFullScreenCustomView(notifyWebChromeClient = false)

    /** A failure on another host reloads the current domain's root in the same WebView. */
    private fun loadFallbackUrl(url: String) {
        // Flagged before loading so a main-frame error during this load is reported with
        // `fallback_pending=true`. Page finish or a rebuild clears it.
        fallbackPending = true
        webView.loadUrl(url)
    }

    private fun showDomainSwitchLoading() {
        // Progress restarts at 0 so the bar does not keep the failed load's value.
        _state.update { it.copy(loadState = PageStatus.LOADING, loadingProgress = 0f, isProgressVisible = true) }
    }

    private fun showUnknownLoadError() {
        _state.update { it.copy(loadState = Error("unknown_load_error"), isProgressVisible = false) }
    }

    private fun showNetworkError() {
        _state.update { it.copy(loadState = Error("network_error"), isProgressVisible = false) }
    }

    private fun rebuildForDomainSwitch(url: String) {
        rebuildWebView(url, "domain_switch")
        // Set after the rebuild, which clears the flags of the old view; the new page's finish clears it.
        domainSwitchPending = true
    }

    /**
     * Silent rebuilds use the same path as other rebuilds and carry the caller's reason into the
     * trace events.
     */
    private fun onSilentRebuildRequested(targetUrl: String, reason: String) = rebuildWebView(targetUrl, reason)

    /**
     * The reason string becomes the error state shown to the screen.
     */
    private fun onWhiteScreenErrorRequested(reason: String) {
        _state.update { it.copy(loadState = Error(reason), isProgressVisible = false) }
    }

    /**
     * Earlier views were already destroyed by `rebuildWebView`, so only the current one is
     * destroyed here, after the full-screen view is released and the helpers are stopped.
     */
    override fun onDispose() {
        hideFullScreenCustomView(true)
        recoveryController.dispose()
        webViewInterceptor.job?.cancel()
        webView.destroy()
    }
}
