/*
 * Callbacks run when a screen is disposed: cancel a coroutine scope, tear down and drop a cached
 * web screen, run and drop a stored release callback, or read a map entry's key.
 */
package app.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import app.startup.WebScreenModel

fun interface ScreenCacheEvictor : Function1<Any?, Any?> {
    companion object {
        /**
         * A non-scope argument fails the cast, and cancel throws if the scope has no Job.
         */
        val CLOSE_SCOPE = ScreenCacheEvictor { scope ->
            (scope as CoroutineScope).cancel()
            Unit
        }
        val DESTROY_ENTRY = ScreenCacheEvictor { p1 ->
            val key = p1 as String
            // A missing key yields null, so only the removal below runs.
            val model = ScreenCleaner.sessions[key] as WebScreenModel?
            if (model != null) {
                // Leaves full screen, disposes recovery, cancels the interceptor job if there is
                // one, and destroys the WebView last.
                model.hideFullScreenCustomView(true)
                model.recoveryController.dispose()
                model.webViewInterceptor.job?.cancel()
                model.webView.destroy()
            }
            ScreenCleaner.sessions.remove(key)
            Unit
        }
        val INVOKE_CALLBACK = ScreenCacheEvictor { p1 ->
            val s = p1 as String
            val pair = ScreenCleaner.callbacks[s] as Pair<*, *>?
            if (pair != null) {
                // the pair holds the stored value and the callback that releases it
                val callback = pair.second as Function1<Any?, Any?>
                // If the callback throws, the removal below does not run and the entry stays.
                callback(pair.first)
            }
            ScreenCleaner.callbacks.remove(s)
            Unit
        }
        val EXTRACT_KEY = ScreenCacheEvictor { p1 ->
            val entry = p1 as Map.Entry<*, *>
            // A key that is not a String throws ClassCastException.
            entry.key as String
        }
    }
}
