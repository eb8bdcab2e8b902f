/*
 * Covers routing in MainActivity: a plain launch through the splash to the home web page,
 * AppRouteMapper's route resolution and screen choice, and RouteNavigator and RouteContent on a
 * live Voyager navigator. launch starts the activity with a route extra and then idles. idle runs
 * the main looper for 200 ms of looper time. home wraps a target URL, URL-encoded, into a
 * /home?url= route.
 */
package app.route

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import app.screen.NativeScreen
import app.splash.WebViewScreen
import app.session.BffProvider
import app.storage.AppStores
import app.webbridge.HostConfig
import bff.BffStandIn
import cafe.adriel.voyager.core.stack.StackEvent
import cafe.adriel.voyager.navigator.Navigator
import com.welvitra.dynamicdisk.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    private fun launch(route: String): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_ROUTE, route)
        // setup drives the activity through create, start and resume before the looper is run.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * For example, home("/about") gives "/home?url=%2Fabout".
     */
    private fun home(url: String) = "/home?url=" + URLEncoder.encode(url, "UTF-8")

    @Test
    fun launchShowsTheSplashThenTheHomePage() {
        val bff = BffStandIn().start()
        BffProvider.bffUrlOverride = bff.url
        try {
            // a device the BFF asks to verify holds the gate, so the splash stays until the guard opens it
            AppStores.secureStore.put("device_id", "verify-launch")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // With the device held for verification, the top screen right after setup is
            // NativeScreen#2, which the mapping test below ties to /splash.
            assertEquals("NativeScreen#2", activity.navigator!!.lastItem.key)
            // a plain launch enters as "normal" and asks for the notification permission; a denial is toasted
            assertEquals("normal", AppStores.store.get("web_entry_source", null))
            // Robolectric records the activity's most recent permission request, including its
            // request code, which is fed back as a denial.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
            // the web host comes from the settings
            assertEquals(RuntimeEnvironment.getApplication().getString(com.welvitra.dynamicdisk.R.string.web_host), HostConfig.host)
            // Polls up to 100 times, idling the looper and sleeping 20 ms each pass, for a WebView
            // anywhere in the view tree. A null result continues the wait, and the first WebView
            // found ends it.
            var webView: WebView? = null
            for (i in 0 until 100) {
                idle()
                Thread.sleep(20)
                webView = views(activity.window.decorView).filterIsInstance<WebView>().firstOrNull() ?: continue
                break
            }
            assertTrue(activity.navigator!!.lastItem is WebViewScreen)
            // The WebView's url doubles as the failure message, so a wrong host shows up in the
            // report.
            assertTrue(webView!!.url!!, webView.url!!.startsWith(RouteMapper.baseUrl()))
        } finally {
            bff.stop()
            BffProvider.bffUrlOverride = null
        }
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun routesResolveToTheirScreens() {
        val mapper = AppRouteMapper()
        val base = RouteMapper.baseUrl()
        // Checks the target and reason for each route. For web and empty routes the normalized
        // route must be home(target), and changed must be true exactly when the normalized route
        // differs from the trimmed input, with null counting as empty.
        fun check(route: String?, target: String, reason: String, native: Boolean = true) {
            val r = mapper.resolveRoute(route, native)
            assertEquals(route, target, r.targetUrl)
            assertEquals(route, reason, r.reason)
            if (reason == "web_route" || reason == "empty_route") assertEquals(home(target), r.normalizedRoute)
            assertEquals(r.normalizedRoute != route?.trim().orEmpty(), r.changed)
        }
        check(null, base, "empty_route")
        check("  ", base, "empty_route")
        // A native route ignores its query and gets an empty target.
        check("/splash?x=1", "", "native_route")
        check("/networkError", "", "native_route")
        // With native set to false, even /splash resolves to a page under the base URL.
        check("/splash", "$base/splash", "web_route", native = false)
        check("https://other.example/a?b=1", "https://other.example/a?b=1", "web_route")
        check("http%3A%2F%2Fother.example%2Fa", "http://other.example/a", "web_route")
        check(home("/about"), "$base/about", "web_route")
        check(home("https://x.example/p"), "https://x.example/p", "web_route")
        check("/home", base, "web_route")
        check("%2Fabout%3Fq%3D1", "$base/about?q=1", "web_route")
        check("about", "$base/about", "web_route")
        // Bare text is joined to the base with a slash: "about" gives base/about and "?q=1" gives
        // base/?q=1.
        check("?q=1", "$base/?q=1", "web_route")
        // a broken percent-encoding keeps the raw text instead of throwing
        check("%2F%zz", "$base/%2F%zz", "web_route")

        assertEquals("NativeScreen#2", mapper.getScreen("/splash").key)
        // /networkError resolves to the error screen even with a query attached.
        assertEquals(mapper.errorScreen().key, mapper.getScreen("/networkError?from=x").key)
        assertTrue(mapper.getScreen("https://other.example/") is WebViewScreen)
        assertTrue(mapper.getScreen("/about") is WebViewScreen)
    }

    @Test
    fun navigatorPushesReplacesAndFallsBack() {
        val activity = launch("/networkError")
        val navigator = activity.navigator!!
        val routes = RouteNavigator(navigator, AppRouteMapper())
        routes.navigate("/splash", false)
        // A false flag pushes /splash above the /networkError screen the activity started with.
        assertEquals(listOf("NativeScreen#0", "NativeScreen#2"), navigator.items.map { it.key })
        assertEquals(StackEvent.Push, navigator.lastEvent)
        routes.navigate("/networkError", true)
        // A true flag replaces the top screen, swapping #2 for another error screen #0.
        assertEquals(listOf("NativeScreen#0", "NativeScreen#0"), navigator.items.map { it.key })
        assertEquals(StackEvent.Replace, navigator.lastEvent)
        routes.replaceRoute("/splash")
        // replaceRoute leaves only the new screen in the stack, and the event is still Replace.
        assertEquals(listOf("NativeScreen#2"), navigator.items.map { it.key })
        assertEquals(StackEvent.Replace, navigator.lastEvent)

        // a stack without the expected screen class gets the network-error page on top
        var fallback: Navigator? = null
        val native = NativeScreen(mode = 1)
        val content = RouteContent(AppRouteMapper(), "/other", native, WebViewScreen::class.java)
        // fallback captures the navigator so its stack can be read once composition has run.
        activity.setContent { Navigator(native) { fallback = it; content(it) } }
        idle()
        // NativeScreen(mode = 1) is keyed #1, and the error screen #0 has been pushed on top of
        // it.
        assertEquals(listOf("NativeScreen#1", "NativeScreen#0"), fallback!!.items.map { it.key })
    }
}
