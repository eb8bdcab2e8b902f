// Stand-in for Guava internals (Guava is not served): ForwardingFuture = the aggregate future
// (AggregateFuture) that listens to an input future, FutureUtils.getDone = Futures.getDone.
package futures

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Future

class ForwardingFuture<V>(private val result: ResolvableFuture<V> = ResolvableFuture.create()) : ListenableFuture<V> by result {
    @JvmField
    var inputFuture: ListenableFuture<*>? = null

    fun set(value: V?): Boolean = result.set(value)

    /** A null cause fails with NullPointerException. */
    fun setException(throwable: Throwable?): Boolean = result.setException(throwable!!)
}

object FutureUtils {
    /** The value of a future that has already completed; fails if it has not. */
    fun <V> getDone(future: Future<V>): V {
        check(future.isDone) { "Future was expected to be done: $future" }
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}
