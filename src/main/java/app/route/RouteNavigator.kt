package app.route

import X1.b_2
import Y1.c_2
import android.util.Log
import androidx.compose.runtime.snapshots.Snapshot

/**
 * 原生导航 navigator
 */
internal class RouteNavigator(
    private val navigator: c_2,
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
            // chained setValue then overwrites the Push with Replace in either branch.
            navigator.d.e.run {
                if (this.isEmpty()) {
                    navigator.d.e.add(screen)
                    navigator.d.i.setValue(b_2.Push)
                } else {
                    this[lastIndex] = screen
                }
            }.also { navigator.d.i.setValue(b_2.Replace) }
        } else {
            navigator.d.e.add(screen)
            navigator.d.i.setValue(b_2.Push)
        }

    }

    fun replaceRoute(route: String) {
        val screen = routeMapper.getScreen(route)
        navigator.d.e.run {
            // Clearing and adding inside one mutable snapshot keeps observers from seeing an empty
            // stack between the two steps.
            Snapshot.withMutableSnapshot {
                clear()
                add(screen)
                navigator.d.i.setValue(b_2.Replace)
            }
        }
    }
}
