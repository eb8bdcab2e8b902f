// Stand-in for firebase-components' package-private OptionalProvider (DeferredProvider) and LazySet
// (Accumulator): a provider filled in once later, and a set of providers evaluated on demand.
package components

import com.google.firebase.inject.Deferred.DeferredHandler
import com.google.firebase.inject.Provider
import java.util.concurrent.ConcurrentHashMap

class DeferredProvider(@JvmField @Volatile var delegate: Provider<Any?>, @JvmField var handler: DeferredHandler<Any?>?) : Provider<Any?> {
    override fun get(): Any? = delegate.get()

    companion object {
        /** The provider of nothing, in place until the real one is provided. */
        @JvmField
        val EMPTY: Provider<Any?> = Provider { null }
    }
}

class Accumulator(val values: MutableSet<Any?>?) {
    val pending: MutableSet<Provider<Any?>> = ConcurrentHashMap.newKeySet()
}
