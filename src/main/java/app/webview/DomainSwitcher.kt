package app.webview

import D.g1_2
import E4.A_2
import E4.f0_2
import E4.x_2
import android.net.Uri
import android.util.Log
import app.content.TraceFunction
import app.domain.ArgSlot
import app.splash.WebStateAccessor
import app.startup.LogSnapshot
import app.state.FlowHelper
import app.tracking.FunctionRef2
import app.webbridge.WebBridge

class DomainSwitcher(
    val scope: x_2,
    val domainSwitchEnabled: FlowHelper,
    val currentDomain: FlowHelper,
    val currentWebView: WebStateAccessor,
    val getAvailableDomain: ArgSlot,
    val logSnapshot: LogSnapshot,
    val onLoadFallbackUrl: f0_2,
    val onShowSwitchLoading: TraceFunction,
    val onShowUnknownError: TraceFunction,
    val onShowNetworkError: TraceFunction,
    val onTrackDomainSwitch: FunctionRef2,
    val onSwitchToDomainUrl: f0_2,
) {

    fun handleLoadError(errorCode: Int, failingUrl: String?) {
        val logSnapshot = this.logSnapshot
        val webStateAccessor = this.currentWebView
        val domain = WebBridge.currentDomain
        // Without a failing URL or a known domain there is nothing to compare, so the generic
        // error is shown.
        if (failingUrl == null || domain.isEmpty()) {
            logSnapshot.log("handleLoadErrorUnknown", webStateAccessor.model.webView, "failingUrl=$failingUrl errorCode=$errorCode currentDomain=$domain")
            onShowUnknownError()
            return
        }
        val isCurrentDomain = isCurrentDomain(failingUrl)
        val isCurrent = isCurrentDomain
        Log.i(
            "handleLoadError", "isCurrentDomain: $isCurrent $domain fallingUrl: $failingUrl errorCode=$errorCode current=${webStateAccessor.model.webView.url}"
        )
        logSnapshot.log(
            "handleLoadError", webStateAccessor.model.webView, "failingUrl=$failingUrl errorCode=$errorCode currentDomain=$domain isCurrentDomain=$isCurrent"
        )
        // A failure on some other host reloads the root of the current domain instead of switching
        // domains.
        if (!isCurrent) {
            onLoadFallbackUrl("https://$domain/")
        } else if (true) {
            // A failure on the current domain always starts a coroutine to try another domain; the
            // network-error branch can never run.
            A_2.p(scope, null, g1_2(this, domain, null, 11), 3)
        } else {
            onShowNetworkError()
        }
    }

    /**
     * Only the hosts are compared, so path, query and scheme of the URL do not matter.
     */
    fun isCurrentDomain(url: String?): Boolean {
        val currentDomain = WebBridge.currentDomain
        if (url.isNullOrBlank() || currentDomain.isBlank()) {
            return false
        }
        // A parse failure counts as not the current domain rather than throwing.
        val result = runCatching {
            Uri.parse(url).host == Uri.parse("https://$currentDomain").host
        }
        return result.getOrDefault(false)
    }
}
