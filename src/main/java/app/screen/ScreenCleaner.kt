/*
 * Keeps per-screen sessions and release callbacks in thread-safe maps and clears a screen's
 * entries when the navigation library disposes it. onDispose passes the screen key through
 * forEachMatchingKey once per map, handing each selected key to an evictor that removes it.
 */
package app.screen

import cafe.adriel.voyager.core.concurrent.ThreadSafeMap
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.flow.MutableStateFlow
import cafe.adriel.voyager.core.lifecycle.ScreenDisposable

object ScreenCleaner : ScreenDisposable {
    val sessions = ThreadSafeMap<Any?, Any?>()
    val callbacks = ThreadSafeMap<Any?, Any?>()
    val stateHolder: MutableStateFlow<String?> = MutableStateFlow(null)

    fun forEachMatchingKey(map: Map<*, *>, s: String, function: Function1<Any?, Any?>) {
        // iterate over a copy so the callbacks may remove entries from the original map
        val copy = map.toMap()
        // Only entries passing KeyPrefixFilter for s are visited, each turned into its String key
        // by EXTRACT_KEY.
        for (entry in copy.entries.asSequence().filter(KeyPrefixFilter(s, 1))) {
            function(ScreenCacheEvictor.EXTRACT_KEY(entry))
        }
    }

    override fun onDispose(screen: Screen) {
        val key = screen.key
        // Sessions are destroyed before any release callback of the same screen runs.
        forEachMatchingKey(sessions, key, ScreenCacheEvictor.DESTROY_ENTRY)
        forEachMatchingKey(callbacks, key, ScreenCacheEvictor.INVOKE_CALLBACK)
    }
}
