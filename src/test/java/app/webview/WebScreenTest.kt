/*
 * Runs MainActivity with a /home route whose url parameter is the app page. It drives the screen's
 * AppWebView by calling its WebViewClient and WebChromeClient directly, then checks
 * WebScreenModel's state, log lines, started activities and the Compose error screen. The helpers
 * look up the view and the model again on each call, so after a rebuild they follow the new view.
 * Events are fed in synchronously and the main looper is then idled for 100 ms of looper time by
 * default. drain idles once more after each test.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.offline.OfflinePackages
import app.startup.PageStatus
import app.startup.WebScreenModel
import app.web.AppWebView
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.core.model.ScreenModelStore
import com.welvitra.dynamicdisk.MainActivity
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
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebScreenTest {
    private val base = "https://127.0.0.1:8080"
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // OfflinePackages.out and the log are shared across tests. Both start empty, because the
        // counts asserted below depend on it.
        OfflinePackages.out.clear()
        ShadowLog.clear()
    }

    // a Compose dispatch left queued at the end would stall later tests
    @After
    fun drain() = idle()

    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_ROUTE, "/home?url=" + URLEncoder.encode("$base/app", "UTF-8"))
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * idleFor moves the looper clock as well, so posts delayed within ms also run.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun views(v: View = activity.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * The window must hold exactly one AppWebView at each call.
     */
    private fun web() = views().filterIsInstance<AppWebView>().single()

    @OptIn(InternalVoyagerApi::class)
    private fun model() = ScreenModelStore.screenModels.values.filterIsInstance<WebScreenModel>().single { it.webView === web() }

    private fun client(view: WebView = web()) = shadowOf(view).webViewClient
    private fun chrome() = shadowOf(web()).webChromeClient

    /**
     * The arguments are reordered to match pageRequest, which takes mainFrame before gesture.
     */
    private fun req(url: String, gesture: Boolean = false, main: Boolean = true) = pageRequest(url, main, gesture)

    /**
     * Counts the log entries under tag whose message contains text.
     */
    private fun logs(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { text in it.msg }

    @Test
    fun pageEventsDriveStateAndLoadingTimeIsLoggedOnce() {
        open()
        val view = web()
        assertEquals("$base/app", view.url)
        val model = model()
        client().onPageStarted(view, "$base/app", null)
        // Progress 40 shows in the state as 0.4f.
        chrome().onProgressChanged(view, 40)
        idle()
        with(model.state.value) {
            assertEquals(PageStatus.LOADING, loadState)
            assertEquals(0.4f, loadingProgress)
            assertTrue(isProgressVisible)
            assertFalse(isWebContentVisible)
        }
        client().onPageCommitVisible(view, "$base/app")
        // 1000 ms after the commit is longer than the reveal delay, so the content is shown.
        idle(1000)
        assertTrue(model.state.value.isWebContentVisible)
        client().onPageFinished(view, "$base/app")
        idle()
        assertEquals(PageStatus.LOADED, model.state.value.loadState)
        assertFalse(model.state.value.isProgressVisible)
        // A second start and finish for a fragment of the same page still leave the loading
        // metrics logged once.
        client().onPageStarted(view, "$base/app#2", null)
        client().onPageFinished(view, "$base/app#2")
        idle()
        assertEquals(1, logs("TraceLogger", "loading_page_view"))
        assertEquals(1, logs("TraceLogger", "loading_page_duration"))

        // a subresource's HTTP error is ignored, the main frame's opens the network-error screen
        val notFound = WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
        // A 404 for an image outside the main frame leaves the state LOADED.
        client().onReceivedHttpError(view, req("$base/x.png", main = false), notFound)
        assertEquals(PageStatus.LOADED, model.state.value.loadState)
        client().onReceivedHttpError(view, req("$base/app"), notFound)
        idle()
        // The window must hold exactly one Compose root.
        val texts = views().filterIsInstance<ViewRootForTest>().single().semanticsOwner.getAllSemanticsNodes(true)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        assertTrue(texts.toString(), "Retry" in texts)
    }

    @Test
    fun rebuiltViewTakesOverStaleEventsSkipped() {
        open()
        val old = web()
        val model = model()
        // A gone render process rebuilds the view, which reloads the page with _wr=1 appended.
        client(old).onRenderProcessGone(old, null)
        idle()
        val fresh = web()
        assertTrue(fresh !== old)
        assertEquals("$base/app?_wr=1", fresh.url)
        // Both events come from the old view after the rebuild. Each is skipped and logged as
        // "stale view", and the state stays LOADING.
        client(old).onPageStarted(old, "$base/late", null)
        client(old).onPageFinished(old, "$base/late")
        assertEquals(PageStatus.LOADING, model.state.value.loadState)
        assertEquals(2, logs("webTrace", "stale view"))
        // Only the fresh view's finish marks the page LOADED, with no idle needed in between.
        client(fresh).onPageFinished(fresh, "$base/app?_wr=1")
        assertEquals(PageStatus.LOADED, model.state.value.loadState)
    }

    @Test
    fun linksOpenInAppOtherSchemesGoToAnAppOrTheStore() {
        open()
        val view = web()
        val target = "$base/other?a=1&b=2"
        // Without a gesture the WebView loads the same-host link itself (false). With one the app
        // takes the link over and opens a new view at that URL.
        assertFalse(client().shouldOverrideUrlLoading(view, req(target)))
        assertTrue(client().shouldOverrideUrlLoading(view, req(target, gesture = true)))
        idle()
        assertTrue(web() !== view)
        assertEquals(target, web().url)

        val app = shadowOf(RuntimeEnvironment.getApplication())
        val tel = Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"))
        // Registering an activity for tel: lets the intent resolve, so the app starts it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(tel, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.phone"; name = "Dialer" }
        })
        assertTrue(client().shouldOverrideUrlLoading(web(), req("tel:123", gesture = true)))
        assertEquals("tel:123", app.nextStartedActivity.dataString)
        // Passed positionally, true is the gesture flag. No activity is registered for the
        // intent's package, so the test expects the store's details page for that package to be
        // opened.
        assertTrue(client().shouldOverrideUrlLoading(web(), req("intent://x#Intent;scheme=game;package=com.example.game;end", true)))
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", app.nextStartedActivity.dataString)
    }

    @Test
    fun offlineHostIsServedAndReportedOnce() {
        // Offline files sit under filesDir/offline and a folder named after host and port.
        // index.html is written before the activity opens.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "offline/127.0.0.1:8080").apply { mkdirs() }
        File(dir, "index.html").writeText("<html>offline</html>")
        open()
        val view = web()
        // The page is served from the file.
        val page = client().shouldInterceptRequest(view, req("$base/index.html"))!!
        assertEquals("<html>offline</html>", page.data.reader().readText())
        // a missing file of the package is not fetched from the network either, nor reported again
        assertNull(client().shouldInterceptRequest(view, req("$base/missing.html"))!!.data)
        // Another host is not intercepted: null leaves the load to the WebView.
        assertNull(client().shouldInterceptRequest(view, req("https://elsewhere.test/index.html")))
        idle()
        // Two intercepted requests on the offline host produced a single report.
        assertEquals(1, logs("Offline", "report offline=true"))
        // The page was also told, through a script that mentions offlinePackage.
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("offlinePackage"))
    }

    @Test
    fun fileChooserResultReachesThePageCallback() {
        open()
        var received: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Returning true means the app has taken the callback and will call it.
        assertTrue(chrome().onShowFileChooser(web(), ValueCallback { received = it }, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val picked = Uri.parse("content://media/1")
        // The result is delivered as if one content URI had been picked.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertEquals(listOf(picked), received?.toList())
        // The activity clears its stored callback once the result has been delivered.
        assertNull(activity.filePathCallback)
    }
}
