package app.route

import app.screen.NativeScreen

/** The app's route mapper: the network-error route shows the native error screen. */
class AppRouteMapper : RouteMapper("ScreenMapper") {
    /**
     * Mode 0 is NativeScreen's network-error screen.
     */
    override fun errorScreen() = NativeScreen(mode = 0)
}
