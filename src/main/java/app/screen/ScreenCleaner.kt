package app.screen

import B0.m_2
import C4.p_2
import C4.t_2
import H4.D_2
import H4.M_2
import U1.k_2
import kotlin.collections.N_2

object ScreenCleaner : k_2 {
    val sessions = T1.a()
    val callbacks = T1.a()
    val stateHolder: M_2 = D_2.b(null)

    /**
     * Only entries picked out by s are passed on, and each is reduced to its key before the
     * function is called.
     */
    fun forEachMatchingKey(map: Map<*, *>, s: String, function: Function1<Any?, Any?>) {
        // iterate over a copy so the callbacks may remove entries from the original map
        val copy = N_2.j(map)
        for (entry in t_2.c(p_2(2, copy.entries), m_2(s, 1))) {
            function(ScreenCacheEvictor.EXTRACT_KEY(entry))
        }
    }

    override fun a(screen: W1.a) {
        val key = screen.key
        // Sessions are torn down before the stored callbacks run for the same key.
        forEachMatchingKey(sessions, key, ScreenCacheEvictor.DESTROY_ENTRY)
        forEachMatchingKey(callbacks, key, ScreenCacheEvictor.INVOKE_CALLBACK)
    }
}
