/*
 * Captures, once at construction, how the web screen was entered: the WebView package version, the
 * time since app start, the entry details stored in AppPreferences, and how long ago a renderer
 * loss was recorded. Nothing is refreshed afterwards, so an instance reflects the moment it was
 * built. isRecoveryLaunch combines the renderer-loss age with the startup time and the entry data.
 */
package app.webview

import app.prefs.AppPreferences
import app.session.persistValueAction
import app.webcompat.WebViewProvider
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import com.welvitra.come.BaseApplication
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WebEntryInfo(context: Context, initialUrl: String) {
    val startUrl: String = initialUrl
    val webViewVersion: String
    val startupElapsedMs: Long = SystemClock.elapsedRealtime() - BaseApplication.startElapsedTime
    val entrySource: String
    val entryRoute: String?
    val entryRawRoute: String?
    val entryRouteReason: String?
    val entryFlags: Int
    val lastTopUrl: String?
    val lastRendererGoneAgeMs: Long?
    val hasRecentRendererGone: Boolean
    val isRecoveryLaunch: Boolean

    companion object {
        fun prefetchUrl(scope: CoroutineScope, url: String?) {
            if (url.isNullOrEmpty()) return
            // Fire-and-forget: the write runs in a coroutine on the given scope, so this returns
            // before it completes. Null or empty URLs are ignored.
            scope.launch { persistValueAction(3, url) }
        }
    }

    init {
        var webviewInfo: PackageInfo? = WebViewProvider.currentWebViewPackageInfo()
        if (webviewInfo == null) {
            // Ask the system for the configured WebView package when none is loaded yet
            try {
                val updateServiceClass = Class.forName("android.webkit.WebViewUpdateService")
                val getCurrentPackageName = updateServiceClass.getMethod("getCurrentWebViewPackageName")
                // Invoked statically with a null receiver. Any of the caught lookup failures
                // leaves webviewInfo null, so the version becomes "unknown".
                val packageName = getCurrentPackageName.invoke(null) as String?
                if (packageName != null) {
                    webviewInfo = context.packageManager.getPackageInfo(packageName, 0)
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        webViewVersion = webviewInfo?.versionName ?: "unknown"
        entrySource = AppPreferences.get().getString("web_entry_source", "unknown") ?: "unknown"
        entryRoute = AppPreferences.get().getString("web_entry_route", "")
        entryRawRoute = AppPreferences.get().getString("web_entry_raw_route", "")
        entryRouteReason = AppPreferences.get().getString("web_entry_route_reason", "")
        entryFlags = AppPreferences.get().prefs.getInt("web_entry_flags", 0)
        lastTopUrl = AppPreferences.get().getString("web_last_top_url", null)
        val lastRendererGoneTimestamp = AppPreferences.get()
            .getString("web_last_renderer_gone_at", null)
            ?.toLongOrNull()
        // The stored value is read as an elapsedRealtime value, so a timestamp saved before a
        // reboot gives a negative age.
        lastRendererGoneAgeMs = lastRendererGoneTimestamp?.let { SystemClock.elapsedRealtime() - it }
        // Recent means 0 to 120000 ms (two minutes) ago. A negative age fails the range check.
        hasRecentRendererGone = lastRendererGoneAgeMs != null &&
            lastRendererGoneAgeMs in 0L..120000L
        // Example: with no recent renderer loss, a construction 5000 ms after startup counts as
        // recovery if entrySource is not "normal" or a last top URL is stored. At 25000 ms it is
        // outside the 20000 ms window and does not count.
        isRecoveryLaunch = hasRecentRendererGone ||
            (startupElapsedMs in 0L..20000L &&
                (entrySource != "normal" || !lastTopUrl.isNullOrEmpty()))
    }
}
