/*
 * A composable function object that takes a Voyager Navigator and renders its current screen. It
 * provides a RouteNavigator and the RouteMapper to the screens below it through composition
 * locals. On first composition it logs the route. If no entry in the back stack is an instance of
 * screenClass, it pushes the network error route.
 */
package app.route

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

/**
 * 路由
 */
internal class RouteContent(
    private val routeMapper: RouteMapper,
    private val route: String,
    private val item: Screen,
    private val screenClass: Class<*>
) : @Composable (Navigator) -> Unit {

    @Composable
    override fun invoke(navigatorVoyager: Navigator) {
        // Keyed on both the navigator and the mapper, so one RouteNavigator survives
        // recompositions and is rebuilt only when either of them changes.
        val routeNavigator = remember(navigatorVoyager, routeMapper) {
            RouteNavigator(navigatorVoyager, routeMapper)
        }
        LaunchedEffect(navigatorVoyager) {
            Log.d("navigator", "start route $route screen $item")
        }
        // 栈中没有 screenClass 对应的页面时进入网络错误页
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs this check once per entry into composition. The navigate
            // call pushes rather than replaces, and getScreen maps "/networkError" to
            // errorScreen().
            if (navigatorVoyager.items.none { screenClass.isInstance(it) }) {
                routeNavigator.navigate("/networkError", false)
            }
        }

        CompositionLocalProvider(
            LocalRouteNavigator provides routeNavigator,
            LocalRouteMapper provides routeMapper
        ) {
            CurrentScreen()
        }
    }
}
