package app.screen

import B0.m_2
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.flow.MutableStateFlow as M_2
import cafe.adriel.voyager.core.lifecycle.ScreenDisposable as k_2

object ScreenCleaner : k_2 {
    val sessions = T1.a()
    val callbacks = T1.a()
    val stateHolder: M_2<String?> = M_2(null)

    /**
     * Only entries picked out by s are passed on, and each is reduced to its key before the
     * function is called.
     */
    fun forEachMatchingKey(map: Map<*, *>, s: String, function: Function1<Any?, Any?>) {
        // iterate over a copy so the callbacks may remove entries from the original map
        val copy = map.toMap()
        for (entry in copy.entries.asSequence().filter(m_2(s, 1))) {
            function(ScreenCacheEvictor.EXTRACT_KEY(entry))
        }
    }

    override fun onDispose(screen: Screen) {
        val key = screen.key
        // Sessions are torn down before the stored callbacks run for the same key.
        forEachMatchingKey(sessions, key, ScreenCacheEvictor.DESTROY_ENTRY)
        forEachMatchingKey(callbacks, key, ScreenCacheEvictor.INVOKE_CALLBACK)
    }
}
