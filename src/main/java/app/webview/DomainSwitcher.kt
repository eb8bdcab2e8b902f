package app.webview

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config.AppConfig
import app.session.BackupDomainsResponseType
import app.session.BffProvider
import app.session.sendRequest
import app.webbridge.HostConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** What made the page fail, named in the domain-switch reason (`TimeoutHandler.buildFailureReason`). */
enum class LoadFailureKind {
    LOAD_ERROR,
    TIMEOUT,
    HTTP_ERROR,
    WHITE_SCREEN;

    companion object {
        /** A WebView error code (negative) or an HTTP status (400 and up). */
        fun of(errorCode: Int): LoadFailureKind = when {
            errorCode == WebViewClient.ERROR_TIMEOUT -> TIMEOUT
            errorCode >= 400 -> HTTP_ERROR
            else -> LOAD_ERROR
        }
    }
}

class DomainSwitcher(
    val modelScope: CoroutineScope,
    val createFailureReason: (String, LoadFailureKind?) -> String,
    val isFallbackRouteUrl: (String) -> Boolean,
    val getCurrentUrl: () -> String,
    val awaitDelay: suspend (Long) -> Unit,
    val traceCurrentWebViewSnapshot: (String, WebView?, String) -> Unit,
    val loadFallbackUrl: (String) -> Unit,
    val showDomainSwitchLoading: () -> Unit,
    val showUnknownLoadError: () -> Unit,
    val showNetworkError: () -> Unit,
    val trackDomainSwitch: (String, String) -> Unit,
    val rebuildForDomainSwitch: (String) -> Unit,
    val currentWebView: () -> WebView,
) {
    /** Domains that failed on this screen; the switch never goes back to one of them. */
    private val failedDomains = mutableSetOf<String>()
    private var switchJob: Job? = null

    fun handleLoadError(errorCode: Int, failingUrl: String?) {
        val logSnapshot = this.traceCurrentWebViewSnapshot
        val webStateAccessor = this.currentWebView
        val domain = HostConfig.host
        // Without a failing URL or a known domain there is nothing to compare, so the generic
        // error is shown.
        if (failingUrl == null || domain.isEmpty()) {
            logSnapshot("handleLoadErrorUnknown", webStateAccessor(), "failingUrl=$failingUrl errorCode=$errorCode currentDomain=$domain")
            showUnknownLoadError()
            return
        }
        val isCurrentDomain = isCurrentDomain(failingUrl)
        val isCurrent = isCurrentDomain
        Log.i(
            "handleLoadError", "isCurrentDomain: $isCurrent $domain fallingUrl: $failingUrl errorCode=$errorCode current=${webStateAccessor().url}"
        )
        logSnapshot(
            "handleLoadError", webStateAccessor(), "failingUrl=$failingUrl errorCode=$errorCode currentDomain=$domain isCurrentDomain=$isCurrent"
        )
        // A failure on some other host reloads the root of the current domain instead of switching
        // domains.
        if (!isCurrent) {
            loadFallbackUrl("https://$domain/")
        } else if (true) {
            // A failure on the current domain always starts a coroutine to try another domain; the
            // network-error branch can never run.
            startSwitch(domain, LoadFailureKind.of(errorCode))
        } else {
            showNetworkError()
        }
    }

    /**
     * Only the hosts are compared, so path, query and scheme of the URL do not matter.
     */
    fun isCurrentDomain(url: String?): Boolean {
        val currentDomain = HostConfig.host
        if (url.isNullOrBlank() || currentDomain.isBlank()) {
            return false
        }
        // A parse failure counts as not the current domain rather than throwing.
        val result = runCatching {
            Uri.parse(url).host == Uri.parse("https://$currentDomain").host
        }
        return result.getOrDefault(false)
    }

    /** A failure on the current domain's own page (not a fallback route) is worth a switch. */
    fun shouldSwitchDomainForFailedUrl(url: String?): Boolean =
        isCurrentDomain(url) && !isFallbackRouteUrl(url.orEmpty())

    fun switchCurrentDomain(reason: String) {
        traceCurrentWebViewSnapshot("switchCurrentDomain", currentWebView(), "reason=$reason currentDomain=${HostConfig.host}")
        startSwitch(HostConfig.host, LoadFailureKind.WHITE_SCREEN)
    }

    /** One switch at a time: a second failure while a switch runs joins that switch. */
    private fun startSwitch(failedDomain: String, kind: LoadFailureKind?) {
        if (switchJob?.isActive == true) return
        switchJob = modelScope.launch { switchDomain(failedDomain, kind) }
    }

    /**
     * Shows the switch loading, then moves HostConfig.host to the first backup domain that has not
     * failed here and rebuilds the page on it; with none left the network error shows.
     */
    private suspend fun switchDomain(failedDomain: String, kind: LoadFailureKind?) {
        showDomainSwitchLoading()
        failedDomains += failedDomain
        val failedUrl = getCurrentUrl()
        val reason = createFailureReason(failedUrl, kind)
        val next = fetchBackupDomains(failedDomain).firstOrNull { it.isNotBlank() && it !in failedDomains }
        if (next == null) {
            traceCurrentWebViewSnapshot("switchDomainNone", currentWebView(), "reason=$reason failed=$failedDomains")
            showNetworkError()
            return
        }
        HostConfig.host = next
        trackDomainSwitch(failedDomain, next)
        traceCurrentWebViewSnapshot("switchDomain", currentWebView(), "reason=$reason from=$failedDomain to=$next")
        awaitDelay(SWITCH_DELAY_MS)
        // The page stays the same; only its host moves to the new domain.
        val uri = Uri.parse(failedUrl)
        val target = if (uri.host.isNullOrEmpty()) "https://$next/" else uri.buildUpon().encodedAuthority(next).build().toString()
        rebuildForDomainSwitch(target)
    }

    /** The BFF's backup domains for this app; an unreachable BFF or a failed answer gives none. */
    private suspend fun fetchBackupDomains(failedDomain: String): List<String> {
        val request = Request.Builder().apply {
            url(BffProvider.getBffUrl() + "/hall/domain/v1/backup-domains")
            post(
                BffProvider.gson.toJson(mapOf("appId" to AppConfig.APP_ID, "failedDomain" to failedDomain))
                    .toRequestBody(BffProvider.jsonMediaType)
            )
        }.build()
        val response = withContext(Dispatchers.IO) { sendRequest(request, BackupDomainsResponseType()) }
        return if (response.code == 0) response.data?.domains.orEmpty() else emptyList()
    }

    private companion object {
        const val SWITCH_DELAY_MS = 500L
    }
}
