package app.route

import cafe.adriel.voyager.navigator.Navigator
import android.util.Log
import androidx.compose.runtime.snapshots.Snapshot

/**
 * 原生导航 navigator
 */
class RouteNavigator(
    private val navigator: Navigator,
    private val routeMapper: RouteMapper,
) {

    /**
     * Replace swaps only the top entry and keeps the rest of the stack.
     */
    fun navigate(route: String, replace: Boolean) {
        // 根据 route 获取 Screen
        val screen = routeMapper.getScreen(route)
        Log.i("navigator", "navigate to $route")
        // 导航
        if (replace) {
            // When the stack is empty there is nothing to replace, so the screen is pushed; the
            // last event is Replace in either branch.
            navigator.replace(screen)
        } else {
            navigator.push(screen)
        }

    }

    fun replaceRoute(route: String) {
        val screen = routeMapper.getScreen(route)
        // Clearing and adding inside one mutable snapshot keeps observers from seeing an empty
        // stack between the two steps.
        Snapshot.withMutableSnapshot {
            navigator.replaceAll(screen)
        }
    }
}
