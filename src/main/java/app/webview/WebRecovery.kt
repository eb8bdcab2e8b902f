package app.webview

import F4.TaskRunnable
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.startup.Error
import app.startup.WebScreenState
import app.web.AppWebView
import app.webbridge.PageTracker
import kotlinx.coroutines.CoroutineScope

/**
 * Recovery of a page that stays blank: the start-up blank guard, the white-screen check and the
 * choice between a silent rebuild ("_wr=1"), a domain switch and the white-screen error.
 */
class WebRecovery(
    val modelScope: CoroutineScope,
    val initialUrl: String,
    val entryInfo: WebEntryInfo,
    val pageTracker: PageTracker,
    val getState: () -> WebScreenState,
    val getCurrentUrl: () -> String,
    val currentWebView: () -> AppWebView,
    val traceCurrentWebViewSnapshot: (String, WebView?, String) -> Unit,
    val shouldSwitchDomainForFailedUrl: (String?) -> Boolean,
    val switchCurrentDomain: (String) -> Unit,
    val onSilentRebuildRequested: (String, String) -> Unit,
    val onWhiteScreenErrorRequested: (String) -> Unit,
) {
    /** Numbers the WebViews of this screen; a guard scheduled for an older one does not act. */
    val loadGeneration: Int
        get() {
            // Reading the generation syncs it first, so a rebuilt view is counted even before its
            // page starts.
            syncGeneration()
            return generation
        }
    val currentGeneration: Int get() = loadGeneration
    private var generation = 0
    private var generationView: WebView? = null

    /** The current WebView has started, or committed, a page. */
    var started = false
        private set
    var committed = false
        private set

    /** The one silent rebuild of this screen has been made. */
    var autoRecovered = false
        private set

    /** A domain switch was asked for, or a white-screen check is in flight; a rebuild clears both. */
    var domainSwitchPending = false
    var pendingRetry = false

    /**
     * Only an Error load state counts as an error.
     */
    fun errorProvider(): Error? = getState().loadState as? Error

    /** The page got going, failed, or was already rebuilt once: the blank guard has nothing to do. */
    fun shouldSkipRecovery(): Boolean = started || committed || errorProvider() != null || autoRecovered

    fun onPageStarted(url: String?) {
        syncGeneration()
        // Synced before setting the flag, so the flag belongs to the new view and is not wiped
        // right after.
        started = true
    }

    fun onPageCommitVisible(url: String) {
        syncGeneration()
        committed = true
    }

    /** Each finished page gets the white-screen check. */
    fun onPageFinished(url: String) = confirmWhiteScreen(url)

    /** A rebuilt WebView starts a new generation, with page flags of its own. */
    private fun syncGeneration() {
        val view = currentWebView()
        // Compared by identity: the same view keeps its generation and flags.
        if (view === generationView) return
        generationView = view
        // The first view gets generation 1, because generationView starts null.
        generation += 1
        started = false
        committed = false
    }

    /**
     * The blank guard's check, run 3.5 s after the load of [generation] was scheduled: posts the
     * recovery when this round is still current and nothing has happened on the page.
     */
    fun checkStartupBlank(generation: Int) {
        // This read syncs too, so a guard scheduled for generation 1 sees 2 once a rebuilt view is
        // current.
        val currentGeneration = currentGeneration
        // A newer load has replaced this one, so its guard must not act.
        if (generation != currentGeneration) {
            Log.i(
                "webTrace",
                "startupBlankGuard cancel reason=invalidated " +
                    "generation=$generation currentGeneration=$currentGeneration",
            )
            return
        }

        if (shouldSkipRecovery()) {
            Log.i(
                "webTrace",
                "startupBlankGuard cancel started=$started committed=$committed " +
                    "error=${errorProvider()} autoRecovered=$autoRecovered",
            )
            return
        }

        // Posted to the view's handler so recovery runs on the UI thread (View.post: the WebView's
        // own getHandler() comes from its provider and may be null).
        currentWebView().post(
            RecoveryRunnable(generation, this),
        )
    }

    /**
     * Reads the page state of the current WebView through JS (TaskRunnable kind 12); its answer
     * goes to Confirmation. One check at a time, none while a domain switch is pending or an
     * error shows.
     */
    fun confirmWhiteScreen(failedUrl: String) {
        if (pendingRetry || domainSwitchPending || errorProvider() != null) {
            Log.i("webTrace", "confirmWhiteScreen skip pendingRetry=$pendingRetry domainSwitchPending=$domainSwitchPending error=${errorProvider()}")
            return
        }
        // Set before posting, so a second finished page skips the check until Confirmation
        // answers.
        pendingRetry = true
        currentWebView().post(TaskRunnable(12, this, failedUrl))
    }

    /**
     * A white page was confirmed on [failedUrl]: rebuild silently once, then switch away from a
     * failing current domain, else show the white-screen error.
     */
    fun onWhiteScreenConfirmed(failedUrl: String) {
        // baseProperties returns a new object, so these puts change no other event.
        val props = pageTracker.baseProperties()
        props.put("trace_id", pageTracker.traceId)
        props.put("failed_url", failedUrl)
        props.put("entry_source", entryInfo.entrySource)
        // Logged before the flag changes, so the first white screen logs false.
        props.put("auto_recovered", autoRecovered)
        PageTracker.log("white_screen", props)
        when {
            !autoRecovered -> {
                autoRecovered = true
                onSilentRebuildRequested(withRecoveryMark(failedUrl.ifEmpty { initialUrl }), "white_screen")
            }
            shouldSwitchDomainForFailedUrl(failedUrl) -> {
                // Set before switching, so checks that start during the switch are skipped.
                domainSwitchPending = true
                switchCurrentDomain("white_screen")
            }
            else -> onWhiteScreenErrorRequested("white_screen")
        }
    }

    /** The URL with "_wr=1", the mark of a page that was already recovered once. */
    private fun withRecoveryMark(url: String): String =
        if ("_wr=1" in url) url else Uri.parse(url).buildUpon().appendQueryParameter("_wr", "1").build().toString()
}
