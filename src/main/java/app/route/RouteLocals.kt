package app.route

import androidx.compose.runtime.staticCompositionLocalOf

/** The navigator and mapper that RouteContent provides to the screens below it. */
val LocalRouteNavigator = staticCompositionLocalOf<RouteNavigator> { error("no RouteNavigator provided") }

/**
 * Static local: a new provided value recomposes the whole subtree below its provider. Reading it
 * without a provider throws.
 */
val LocalRouteMapper = staticCompositionLocalOf<RouteMapper> { error("no RouteMapper provided") }
