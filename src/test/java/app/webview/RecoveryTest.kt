/*
 * Tests how the web screen recovers from failed and blank loads: DomainSwitcher moving to a backup
 * domain, WebRecovery's white-screen checks and silent rebuilds, and RecoveryController revealing
 * a committed page after a delay. Most tests wire these classes with lambdas that only append a
 * short entry to calls, so the order of recovery steps can be compared as a list. newView replaces
 * the AppWebView in the activity's window, and the rebuild lambda calls it too. One test runs
 * MainActivity end to end instead and fails the main frame through its real WebViewClient. Each
 * test starts a BffStandIn with BffProvider pointed at it, and tearDown restores these shared
 * settings and the backup domains.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.recovery.RecoveryController
import app.session.BffProvider
import app.startup.Error
import app.startup.PageStatus
import app.startup.WebScreenState
import app.web.AppWebView
import app.webbridge.HostConfig
import app.webbridge.PageTracker
import bff.BffStandIn
import bff.backupDomains
import com.welvitra.dynamicdisk.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecoveryTest {
    /**
     * These are the callbacks the switcher and recovery made, in order, each as a word plus its
     * arguments.
     */
    private val calls = mutableListOf<String>()
    /**
     * The scope is cancelled in tearDown, so coroutines a test started end with it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var server: BffStandIn
    private lateinit var view: AppWebView
    /**
     * WebRecovery reads this state through getState and RecoveryController updates it. It starts
     * in PageStatus.LOADING.
     */
    private val state = MutableStateFlow(WebScreenState(0f, false, PageStatus.LOADING, false, null))

    @Before
    fun setUp() {
        // The server starts before the override is set, so the app's requests in the test reach it
        // and its calls can be checked.
        server = BffStandIn().start()
        BffProvider.bffUrlOverride = server.url
        HostConfig.host = "127.0.0.1:8080"
        newView()
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.stop()
        BffProvider.bffUrlOverride = null
        // Tests overwrite the shared backup list, so it is restored here to the value the other
        // tests start from.
        backupDomains = listOf("127.0.0.1:8082", "127.0.0.1:8083")
        // Compose's main dispatcher must not be left with a queued dispatch for later tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** A rebuild: a new WebView takes the old one's place in the window. */
    private fun newView() {
        view = AppWebView(activity)
        activity.setContentView(view)
        // Idling runs whatever setContentView posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleUntil(done: () -> Boolean) {
        // The loop runs at most 200 rounds of 50 ms looper time plus a 10 ms real pause for other
        // threads. It returns early once done holds, and callers assert afterwards.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun switcher(currentUrl: () -> String = { "" }) = DomainSwitcher(
        modelScope = scope,
        createFailureReason = { url, kind -> "${kind?.name}:$url" },
        isFallbackRouteUrl = { it.startsWith("api://") },
        getCurrentUrl = currentUrl,
        awaitDelay = {},
        traceCurrentWebViewSnapshot = { _, _, _ -> },
        loadFallbackUrl = { calls += "fallback $it" },
        showDomainSwitchLoading = { calls += "loading" },
        showUnknownLoadError = { calls += "unknown" },
        showNetworkError = { calls += "networkError" },
        trackDomainSwitch = { from, to -> calls += "track $from>$to" },
        rebuildForDomainSwitch = { calls += "rebuild $it" },
        currentWebView = { view },
    )

    private fun recovery(switcher: DomainSwitcher) = WebRecovery(
        modelScope = scope,
        initialUrl = "https://127.0.0.1:8080/app",
        entryInfo = WebEntryInfo(activity, "https://127.0.0.1:8080/app"),
        pageTracker = PageTracker(scope, { JSONObject() }, { view.url.orEmpty() }),
        getState = { state.value },
        getCurrentUrl = { "https://127.0.0.1:8080/app" },
        currentWebView = { view },
        traceCurrentWebViewSnapshot = { _, _, _ -> },
        shouldSwitchDomainForFailedUrl = switcher::shouldSwitchDomainForFailedUrl,
        switchCurrentDomain = { calls += "switch $it" },
        onSilentRebuildRequested = { url, reason -> calls += "silentRebuild $url $reason"; newView() },
        onWhiteScreenErrorRequested = { calls += "whiteScreenError $it" },
    )

    /** The page answers the white-screen check's JS probe (a JSON string, JSON-encoded once more). */
    private fun answerProbe(bodyChildren: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        // The probe is the last script evaluated on the current view. Idling first makes sure the
        // check has evaluated it before the answer is sent.
        val callback = shadowOf(view).lastEvaluatedJavascriptCallback
        callback.onReceiveValue(JSONObject.quote(JSONObject().put("bodyChildren", bodyChildren).toString()))
    }

    /**
     * Walks the whole view tree depth first, listing each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The home page fails as a real WebView reports it: a main-frame error through its client. */
    private fun failMainFrame(activity: MainActivity, code: Int): AppWebView {
        // Exactly one AppWebView must be in the window. Its current URL becomes the failed
        // request's URL.
        val web = views(activity.window.decorView).filterIsInstance<AppWebView>().single()
        val request = pageRequest(web.url)
        shadowOf(web).webViewClient.onReceivedError(web, request, object : WebResourceError() {
            override fun getErrorCode() = code
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        return web
    }

    @Test
    fun homePageThatFailsMovesToTheBackupDomainThenTheErrorScreen() {
        // With one backup only, a failure on the backup leaves no domain to switch to.
        backupDomains = listOf("b.test:81")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_ROUTE, "/home?url=" + Uri.encode("https://127.0.0.1:8080/app"))
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val first = failMainFrame(home, -2)
        fun current() = views(home.window.decorView).filterIsInstance<AppWebView>().singleOrNull()
        // A switch rebuilds the WebView, so the test waits for a different instance to appear in
        // the window.
        idleUntil { current().let { it != null && it !== first } }
        // The scheme and path are kept, and only the host changes to the backup.
        assertEquals("https://b.test:81/app", current()?.url)

        // The backup fails as well, and with no domain left the error screen with its Retry text
        // appears.
        failMainFrame(home, -2)
        // Collects the text of every merged semantics node of each Compose root in the window.
        fun texts() = views(home.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { root ->
            root.semanticsOwner.getAllSemanticsNodes(true).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        }
        idleUntil { "Retry" in texts() }
        assertTrue(texts().toString(), "Retry" in texts())
        // HostConfig stays on the last domain that was tried.
        assertEquals("b.test:81", HostConfig.host)
    }

    @Test
    fun domainSwitchKeepsThePageAndNeverReturnsToAFailedDomain() {
        // The first entry equals the failing host, so the switch must skip it and take the next
        // one.
        backupDomains = listOf("127.0.0.1:8080", "b.test:81", "c.test:82")
        var url = "https://127.0.0.1:8080/app?x=1"
        val switcher = switcher { url }

        // An error on the current host shows loading, tracks the move, and rebuilds at the same
        // path and query on the next domain.
        switcher.handleLoadError(-2, url)
        idleUntil { calls.any { it.startsWith("rebuild") } }
        assertEquals(listOf("loading", "track 127.0.0.1:8080>b.test:81", "rebuild https://b.test:81/app?x=1"), calls)
        assertEquals("b.test:81", HostConfig.host)

        // The first domain answers again from the BFF, but it failed here: the next one is taken.
        calls.clear()
        url = "https://b.test:81/app?x=1"
        // The first domain failed earlier in this switcher, so it is skipped even though it heads
        // the list.
        switcher.handleLoadError(-8, url)
        idleUntil { calls.any { it.startsWith("rebuild") } }
        assertEquals(listOf("loading", "track b.test:81>c.test:82", "rebuild https://c.test:82/app?x=1"), calls)

    }

    @Test
    fun failuresElsewhereLoadTheCurrentRootOrShowTheUnknownError() {
        val switcher = switcher()
        // A URL on another host does not switch domains. Instead the root of the current
        // HostConfig host is loaded, and a null URL shows the unknown error.
        switcher.handleLoadError(-2, "https://cdn.other.test/lib.js")
        switcher.handleLoadError(-2, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fallback https://127.0.0.1:8080/", "unknown"), calls)
        // Neither case made a request to the server.
        assertTrue(server.calls.isEmpty())
        // A URL that isFallbackRouteUrl accepts is not switched for, while the same path over
        // https on the current host is.
        assertFalse(switcher.shouldSwitchDomainForFailedUrl("api://127.0.0.1:8080/x"))
        assertTrue(switcher.shouldSwitchDomainForFailedUrl("https://127.0.0.1:8080/x"))
    }

    @Test
    fun blankGuardActsOnlyForItsOwnGenerationAndUntouchedPage() {
        val recovery = recovery(switcher())
        val first = recovery.loadGeneration
        newView()
        // After newView, the generation read before it is stale, and its check evaluates no probe.
        recovery.checkStartupBlank(first)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(view).lastEvaluatedJavascript)

        val current = recovery.loadGeneration
        recovery.onPageStarted("https://127.0.0.1:8080/app")
        // The generation is current, but the page has already started, so the guard leaves it
        // alone.
        recovery.checkStartupBlank(current)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(view).lastEvaluatedJavascript)

        // A new WebView that never starts its page is checked, and found white, rebuilt.
        newView()
        recovery.checkStartupBlank(recovery.loadGeneration)
        answerProbe(0)
        // The rebuild loads the initial URL with _wr=1 appended, giving white_screen as the
        // reason.
        assertEquals(listOf("silentRebuild https://127.0.0.1:8080/app?_wr=1 white_screen"), calls)
    }

    @Test
    fun whitePageRebuildsSilentlyOnceThenShowsTheError() {
        val recovery = recovery(switcher())
        recovery.onPageFinished("https://127.0.0.1:8080/app")
        // Three body children mean the page is not white, so nothing is called.
        answerProbe(3)
        assertTrue(calls.isEmpty())

        recovery.onPageFinished("https://127.0.0.1:8080/app")
        // The old view is kept so its probe can be answered late, after a rebuild has replaced it.
        val stale = view
        answerProbe(0)
        assertEquals(listOf("silentRebuild https://127.0.0.1:8080/app?_wr=1 white_screen"), calls)

        // After the rebuild a white page on the current domain asks for another domain ...
        recovery.onPageFinished("https://127.0.0.1:8080/app?_wr=1")
        // The rebuilt page is still on the current host, so its white answer leads to the "switch
        // white_screen" call checked below.
        answerProbe(0)
        // ... and a white page elsewhere gets the white-screen error; a stale answer is ignored.
        recovery.domainSwitchPending = false
        recovery.onPageFinished("https://other.test/app")
        // A late answer from the replaced view must add no call.
        shadowOf(stale).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        // -1 body children counts as white too. On another host this gives the white-screen error.
        answerProbe(-1)
        // drop(1) skips the silent rebuild recorded earlier.
        assertEquals(listOf("switch white_screen", "whiteScreenError white_screen"), calls.drop(1))

        state.value = state.value.copy(loadState = Error("network_error"))
        recovery.onPageFinished("https://other.test/app")
        // With the screen in an Error state a finished page triggers nothing, so the count stays
        // at 3.
        assertEquals(3, calls.size)
    }

    @Test
    fun committedPageIsRevealedAfterTheDelayAndStaleTriggerSkipped() {
        var retries = 2
        // retries starts at 2, and the controller reads and writes it back through the lambdas.
        val controller = RecoveryController(scope, { state }, { view }, { view.url.orEmpty() }, { retries },
            { JSONObject() }, { retries = it })
        val old = view
        controller.onPageCommitVisible(old)
        newView()
        // After a rebuild, reset moved the count from 2 to 3, and the reveal the old view
        // scheduled must not fire.
        controller.reset()
        assertEquals(3, retries)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        // 900 ms on, content is still hidden, so the old view's reveal was dropped.
        assertFalse(state.value.isWebContentVisible)

        controller.onPageCommitVisible(view)
        // Hidden at 700 ms and shown at 900 ms, the reveal delay for the current view lies above
        // 700 ms and at most 900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertFalse(state.value.isWebContentVisible)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(state.value.isWebContentVisible)
        // The reveal set the retry count back to 0.
        assertEquals(0, retries)
    }
}
