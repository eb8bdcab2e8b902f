/*
 * Hosts the home web page as a navigation screen whose state lives in a WebScreenModel. Content
 * collects the model's state and stacks layers in a Box: the WebView, a white cover while content
 * is hidden, a progress bar, and the page's full-screen view on top. A load error replaces the
 * screen with /networkError. A new rebuild count swaps in the model's current WebView. The back
 * key follows a fixed order.
 */
package app.splash

import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.route.LocalRouteMapper
import app.route.LocalRouteNavigator
import app.startup.Error
import app.startup.WebScreenModel
import app.startup.WebScreenState
import app.webview.WebFileChooser
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.welvitra.dynamicdisk.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The home web page (`/home?url=`): WebScreenModel's WebView, covered by the loading page until the
 * content is revealed, with the load progress and the page's full-screen view on top.
 */
class WebViewScreen(private val url: String) : Screen {
    // Each opened page keeps its own model, also when two screens show the same URL.
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // Needs a MainActivity host; any other context fails this cast.
        val activity = LocalContext.current as MainActivity
        val routeNavigator = LocalRouteNavigator.current
        val routeMapper = LocalRouteMapper.current
        val navigator = LocalNavigator.currentOrThrow
        // Built on the screen's first composition only; later recompositions reuse the model and
        // its WebView.
        val model = rememberScreenModel { WebScreenModel(activity, url, routeNavigator, routeMapper, WebFileChooser(activity)) }
        // A recreated activity brings a new picker launcher.
        model.webFileChooser = WebFileChooser(activity)
        @Suppress("UNCHECKED_CAST")
        val uiState = model.state.collectAsState() as MutableState<WebScreenState>
        val state = uiState.value
        val rebuildCount by model.rebuildCountState.collectAsState()
        val loadingVisible = !state.isWebContentVisible

        @Suppress("UNCHECKED_CAST")
        LaunchedEffect(loadingVisible, block = SplashCoroutine(model, loadingVisible, null) as suspend CoroutineScope.() -> Unit)
        LaunchedEffect(state.loadState) {
            // replace = true puts the error screen in place of this one instead of on top of it.
            if (state.loadState is Error) routeNavigator.navigate("/networkError", replace = true)
        }
        // Order matters. An open full-screen view closes first, then the page's own history goes
        // back. Only then does the bridge's exit check run, which pops this screen, or finishes
        // the activity when no screen is left to pop.
        BackHandler {
            when {
                state.fullScreenCustomView != null -> model.hideFullScreenCustomView(true)
                model.webView.canGoBack() -> model.webView.goBack()
                else -> model.jsBridgeManager.onBackPressed { if (navigator.canPop) navigator.pop() else activity.finish() }
            }
        }

        Box(Modifier.fillMaxSize()) {
            // A new rebuildCount disposes this AndroidView and runs the factory again, picking up
            // model.webView. The view is detached first because Android will not add a view that
            // already has a parent.
            key(rebuildCount) {
                AndroidView(factory = { model.webView.also { (it.parent as? ViewGroup)?.removeView(it) } }, modifier = Modifier.fillMaxSize())
            }
            // The cover sits over the WebView instead of removing it, so the page stays attached
            // and keeps loading underneath.
            if (loadingVisible) Box(Modifier.fillMaxSize().background(Color.White))
            @Suppress("UNCHECKED_CAST")
            if (state.isProgressVisible) LinearProgressIndicator(progress = SplashCallback(uiState, 4) as () -> Float, modifier = Modifier.fillMaxWidth())
            // Keyed on the view, so a different full-screen view gets a fresh AndroidView. It is
            // detached from its old parent like the WebView and drawn on black, above every other
            // layer.
            state.fullScreenCustomView?.let { view ->
                key(view) {
                    AndroidView(factory = { view.also { (it.parent as? ViewGroup)?.removeView(it) } }, modifier = Modifier.fillMaxSize().background(Color.Black))
                }
            }
        }
    }
}
