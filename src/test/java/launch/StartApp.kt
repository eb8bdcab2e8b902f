package launch

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.attribution.AFDataStore
import app.risk.TurnstileBridge
import app.session.BffProvider
import app.startup.HumanVerification
import app.startup.MainViewModel
import app.startup.UiState
import app.storage.AppStores
import app.webbridge.JsBridgeManager
import app.webview.pageRequest
import bff.BffStandIn
import com.welvitra.dynamicdisk.MainActivity
import com.welvitra.dynamicdisk.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.StateFlow

/**
 * The start command (README): starts the BFF stand-in, launches MainActivity on the route given by
 * -Droute (default /splash) with the device id -Ddevice if given ("verify-..." makes the BFF ask for
 * human verification), lets the main looper run -Dseconds (default 6), plays the outside world's part
 * (-Dpage=fail makes the page's main frame fail),
 * then prints the route, the texts on screen, the WebView's URL and the calls the BFF received, and
 * saves target/start.png (and target/start-N.png at each change of route).
 * Not a test: its name keeps it out of `mvn test`; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val bff = BffStandIn().start()
        BffProvider.bffUrlOverride = bff.url
        try {
            // a plain launch, as the launcher's; -Droute puts the route extra
            val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            // Without -Droute no extra is put, and MainActivity picks its own start route.
            System.getProperty("route")?.let { intent.putExtra(MainActivity.EXTRA_ROUTE, it) }
            // the host's part: Robolectric creates no content provider, so androidx.startup's is made here
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            // the device's part: a decoder that knows the splash video (Robolectric's has no codecs)
            val app = RuntimeEnvironment.getApplication()
            // Must be the same URI the app plays, since the shadow player looks up media info by
            // data source.
            val video = Uri.parse("android.resource://${app.packageName}/${R.raw.splash_video}")
            // A 3000 ms video that prepares at once. With no media info registered, the shadow
            // player rejects the data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), ShadowMediaPlayer.MediaInfo(3000, 0))
            System.getProperty("device")?.let { AppStores.secureStore.put("device_id", it) }
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            activity = controller.get()
            // The activity is the owner, so this is the instance the activity itself uses.
            viewModel = ViewModelProvider(controller.get())[MainViewModel::class.java]
            gates = viewModel.uiState
            // The default of 6 seconds runs 60 steps of 100 ms.
            run((System.getProperty("seconds") ?: "6").toInt())
            // the user's part: the notification permission that the launch asked for is granted
            shadowOf(activity).lastRequestedPermission?.let { request ->
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                // A zeroed IntArray means every permission was granted, as PERMISSION_GRANTED is
                // 0.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
                println("== permission ${request.requestedPermissions.joinToString()} granted, toast: " + ShadowToast.getTextOfLatestToast())
            }
            println("== web_entry_source: " + AppStores.store.get("web_entry_source", null))
            // the outside world's part: the app goes to the background and back (device-auth warmup),
            // and the page posts a bridge request
            controller.pause().stop()
            run(1)
            controller.restart().start().resume()
            // There may be no WebView, as on the splash or error screen. The page steps are then
            // skipped.
            val webView = views(controller.get().window.decorView).filterIsInstance<WebView>().firstOrNull()
            webView?.let { playPage(it, System.getProperty("page") ?: "load") }
            webView?.let { shadowOf(it).getJavascriptInterface("ComeAppBridge") as JsBridgeManager.PageEntry }
                ?.postMessage("""{"id":"page-1","action":"getExitIntercept","type":"request"}""")
            run(2)
            println("== stored conversion data: " + AppStores.store.get(AFDataStore.KEY, null))
            webView?.let { println("== last script evaluated in the WebView: " + shadowOf(it).lastEvaluatedJavascript) }
            report(controller.get(), bff)
        } finally {
            // Stopped in finally so that a failing launch does not leave the server bound.
            bff.stop()
        }
    }

    /** The page's part, as a real WebView would report it: a load that commits, or (-Dpage=fail) a main-frame error. */
    private fun playPage(view: WebView, page: String) {
        val client = shadowOf(view).webViewClient
        // Nothing is played when the WebView has no URL yet.
        val url = view.url ?: return
        client.onPageStarted(view, url, null)
        shadowOf(view).webChromeClient?.onProgressChanged(view, 100)
        if (page == "fail") {
            client.onReceivedError(view, pageRequest(url), null)
        } else {
            client.onPageCommitVisible(view, url)
            client.onPageFinished(view, url)
        }
        println("== page played: $page on $url")
    }

    private lateinit var activity: MainActivity
    private lateinit var viewModel: MainViewModel
    private var gates: StateFlow<UiState>? = null
    private var lastGate: Any? = null
    private var verifiedRound = 0
    private val routes = mutableListOf<String>()

    /** Runs the main looper, printing each change of the start-up gate and of the route (with its picture). */
    private fun run(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
        val gate = gates?.value?.startupGate
        if (gate != lastGate) println("== start-up gate: $gate").also { lastGate = gate }
        // the challenge page's part: once the verifier's page has its bridge, the widget hands it a token
        if (gate is HumanVerification && gate.attempt != verifiedRound) {
            (shadowOf(viewModel.verifier.webView).getJavascriptInterface("TurnstileBridge") as TurnstileBridge?)?.let {
                verifiedRound = gate.attempt
                it.onToken("widget-token-$verifiedRound")
                println("== challenge page: token widget-token-$verifiedRound handed to TurnstileBridge")
            }
        }
        val route = route()
        // A picture is saved only on a change of route, numbered from start-1.png.
        if (route != routes.lastOrNull()) {
            routes += route
            println("== route: $route, picture " + picture("start-${routes.size}.png"))
        }
    }

    private fun route(): String {
        val screen = activity.navigator?.lastItem
        // The route is inferred from the top screen's key and, for the web screen, from the
        // WebView's URL.
        return when {
            screen == null -> "(none)"
            screen.key == "NativeScreen#2" -> "/splash"
            screen.key.startsWith("NativeScreen#") -> "/networkError"
            else -> "/home?url=" + views(activity.window.decorView).filterIsInstance<WebView>().firstOrNull()?.url
        }
    }

    private fun picture(name: String): String {
        val decor = activity.window.decorView
        // At least 1 by 1, as createBitmap rejects a zero size, which the decor view has before
        // layout.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target", name)
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun report(activity: MainActivity, bff: BffStandIn) {
        val decor = activity.window.decorView
        val webView = views(decor).filterIsInstance<WebView>().firstOrNull()
        val screen = activity.navigator?.lastItem
        println("== route: ${route()}  (screen ${screen?.javaClass?.simpleName} ${screen?.key})")
        println("== texts on screen:")
        views(decor).filterIsInstance<ViewRootForTest>().forEach { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).forEach { node ->
                val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString()
                val description = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
                // A node with text prints it, and one with only a description prints it as an
                // image. Other nodes print nothing.
                if (text != null || description != null) println("   ${text ?: "[image: $description]"}")
            }
        }
        println("== WebView URL: ${webView?.url ?: "(no WebView)"}")
        println("== BFF calls: " + bff.calls.joinToString { it.path })
        // One entry per guest login. turnstileToken=null shows a login sent without a token.
        println("== guest logins: " + bff.calls.filter { it.path.endsWith("/guest/login") }.joinToString { "turnstileToken=" + it.string("turnstileToken") })
        println("== picture: " + picture("start.png"))
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
