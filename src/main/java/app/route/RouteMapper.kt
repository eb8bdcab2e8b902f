/*
 * Maps route strings to Voyager screens. resolveRoute normalizes any input into one of three
 * forms: "/splash", "/networkError", or "/home?url=<encoded web URL>". getScreen reads the path of
 * that normalized form to pick a native screen or a WebViewScreen. It also reports the resolution
 * to TraceLogger, and to TDAnalytics when the route changed. Subclasses supply only the error
 * screen. The host comes from HostConfig.host, read through baseUrl() on each call.
 */
package app.route

import cafe.adriel.voyager.core.screen.Screen
import app.screen.NativeScreen
import app.splash.WebViewScreen
import app.webbridge.HostConfig
import app.webbridge.TraceLogger
import android.net.Uri
import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * route 映射
 */
abstract class RouteMapper(
    private val logTag: String
) {

    private var homeUrl: String

    init {
        // Set once at construction, so it keeps the host that HostConfig held at that moment.
        homeUrl = "/home?url=${URLEncoder.encode(baseUrl(), "UTF-8")}"
    }

    fun getScreen(route: String): Screen {
        val resolution = resolveRoute(route, applyNativeRoutes = true)
        val rawRoute = resolution.rawRoute
        val normalizedRoute = resolution.normalizedRoute
        val targetUrl = resolution.targetUrl
        val reason = resolution.reason
        val parsedUri = Uri.parse(normalizedRoute)
        val url = parsedUri.getQueryParameter("url")
        val path = parsedUri.path
        Log.d(logTag, "getScreen raw=$route normalized=$normalizedRoute reason=$reason url=$url path=$path")
        // Analytics fire only for routes that normalization altered. Any exception from tracking
        // or flushing is logged and swallowed, so screen lookup still returns.
        if (resolution.changed) {
            try {
                TDAnalytics.track("native_route_resolved", JSONObject().apply {
                    put("raw_route", rawRoute)
                    put("normalized_route", normalizedRoute)
                    put("target_url", targetUrl)
                    put("reason", reason)
                    put("changed", resolution.changed)
                })
                TDAnalytics.flush()
            } catch (e: Exception) {
                Log.e(logTag, "track route resolution failed", e)
            }
        }
        TraceLogger.trace(
            event = "screen_mapper_resolved",
            payload = JSONObject().apply {
                put("raw_route", rawRoute)
                put("normalized_route", normalizedRoute)
                put("target_url", targetUrl)
                put("route_reason", reason)
                put("route_changed", resolution.changed)
                put("screen_path", parsedUri.path.orEmpty())
            }
        )
        // The path comes from the normalized route, not the raw input, so query strings and
        // encoded forms are already settled here.
        return when (parsedUri.path) {
            "/splash" -> NativeScreen(mode = 2)
            "/networkError" -> errorScreen()
            "/home" -> {
                Log.d(logTag, "url $targetUrl")
                WebViewScreen(targetUrl)
            }

            else -> NativeScreen(mode = 1)
        }
    }

    abstract fun errorScreen(): Screen

    fun encodeHomeUrl(targetUrl: String): String =
        "/home?url=${URLEncoder.encode(targetUrl, "UTF-8")}"

    fun resolveRoute(
        route: String?,
        applyNativeRoutes: Boolean,
    ): RouteResolution {
        // A null, empty or whitespace-only route falls back to the home page at the base URL.
        val rawRoute = route?.trim().orEmpty()
        if (rawRoute.isEmpty()) {
            val targetUrl = baseUrl()
            val normalizedRoute = encodeHomeUrl(targetUrl)
            return RouteResolution(
                rawRoute = rawRoute,
                normalizedRoute = normalizedRoute,
                targetUrl = targetUrl,
                reason = "empty_route",
                changed = normalizedRoute != rawRoute
            )
        }

        // Decoding happens only when the whole route looks percent-encoded, for example
        // "%2Fsplash" becomes "/splash". If decoding throws, the raw text is used unchanged.
        val decodedRoute = if (
            rawRoute.startsWith("%2F", ignoreCase = true) ||
            rawRoute.startsWith("http%3A", ignoreCase = true) ||
            rawRoute.startsWith("https%3A", ignoreCase = true)
        ) {
            runCatching { URLDecoder.decode(rawRoute, "UTF-8") }
                .getOrDefault(rawRoute)
        } else {
            rawRoute
        }

        val uri = Uri.parse(decodedRoute)
        val path = uri.path.orEmpty()

        if (applyNativeRoutes && path == "/networkError") {
            return RouteResolution(
                rawRoute = rawRoute,
                normalizedRoute = "/networkError",
                targetUrl = "",
                reason = "native_route",
                changed = rawRoute != "/networkError"
            )
        }
        if (applyNativeRoutes && path == "/splash") {
            return RouteResolution(
                rawRoute = rawRoute,
                normalizedRoute = "/splash",
                targetUrl = "",
                reason = "native_route",
                changed = rawRoute != "/splash"
            )
        }

        // Branches are checked in order. An absolute http(s) URL is kept as is. A "/home" route
        // uses its url parameter, with a leading "/" prefixed by the base URL; a missing or blank
        // parameter falls back to the base URL. Anything else is treated as a path under the base
        // URL.
        val targetUrl = when {
            decodedRoute.startsWith("http://") || decodedRoute.startsWith("https://") -> decodedRoute
            path == "/home" -> {
                val embeddedUrl = runCatching { uri.getQueryParameter("url") }
                    .getOrNull()
                    ?.let { rawUrl ->
                        if (rawUrl.startsWith("/")) baseUrl().trimEnd('/') + rawUrl else rawUrl
                    }
                embeddedUrl?.takeIf { it.isNotBlank() } ?: baseUrl()
            }
            decodedRoute.startsWith("/") || decodedRoute.startsWith("?") -> resolvePath(decodedRoute)
            else -> resolvePath("/" + decodedRoute.trimStart('/'))
        }

        // Input that is already in "/home?url=..." form with the same encoding gives changed =
        // false.
        val normalizedRoute = encodeHomeUrl(targetUrl)
        return RouteResolution(
            rawRoute = rawRoute,
            normalizedRoute = normalizedRoute,
            targetUrl = targetUrl,
            reason = "web_route",
            changed = normalizedRoute != rawRoute
        )
    }

    companion object {
        fun baseUrl(): String = "https://${HostConfig.host}"

        /**
         * 拼接路由地址，例如传入 `/about` 返回 `https://example.com/about`
         */
        fun resolvePath(path: String): String {
            val basePath = baseUrl().trimEnd('/')
            val targetPath = when {
                path.startsWith("?") -> "$basePath/$path"
                path.startsWith("/") -> "$basePath$path"
                else -> "$basePath/${path.trimStart('/')}"
            }

            return targetPath
        }
    }
}
