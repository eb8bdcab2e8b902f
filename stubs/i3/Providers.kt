// Stand-in for firebase-components' package-private OptionalProvider (DeferredProvider) and LazySet
// (Accumulator): a provider filled in once later, and a set of providers evaluated on demand.
package i3

import B3.DeferredHandler
import u3.Supplier
import java.util.concurrent.ConcurrentHashMap

class DeferredProvider(@JvmField @Volatile var delegate: Supplier, @JvmField var handler: DeferredHandler?) : Supplier {
    override fun get(): Any? = delegate.get()

    companion object {
        /** The provider of nothing, in place until the real one is provided. */
        @JvmField
        val EMPTY: Supplier = Supplier { null }
    }
}

class Accumulator(val values: MutableSet<Any?>?) {
    val pending: MutableSet<Supplier> = ConcurrentHashMap.newKeySet()
}
