package app.screen

import androidx.compose.runtime.Composable
import app.splash.NetworkErrorScreen
import app.splash.SplashScreen
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey

/**
 * The app's native screens, chosen by mode: 2 is the splash, 0 the network-error screen
 * (RouteMapper.errorScreen()), and 1, a native path the app has no page for, shows the error
 * screen too, whose Retry leads home.
 */
class NativeScreen(private val mode: Int) : Screen {
    /**
     * The mode is part of the key, so each mode is a distinct screen to the navigator, and two
     * screens of one mode share a key.
     */
    override val key: ScreenKey = "NativeScreen#$mode"

    @Composable
    override fun Content() {
        // Every mode other than 2, including 0 and 1, shows NetworkErrorScreen.
        when (mode) {
            2 -> SplashScreen()
            else -> NetworkErrorScreen()
        }
    }
}
