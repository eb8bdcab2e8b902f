/*
 * Holds resolveRoute's output; changed is true when normalizedRoute differs from rawRoute.
 */
package app.route

data class RouteResolution(
    val rawRoute: String,
    val normalizedRoute: String,
    val targetUrl: String,
    val reason: String,
    val changed: Boolean,
)
