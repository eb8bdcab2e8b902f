/*
 * Checks TaskRunnable in two roles. Given a ForwardingFuture and an input future, it must copy the
 * input's failure or cancellation onto the forwarding future. Given a number, a DeferredProvider
 * and a Provider, it must install that provider exactly once.
 */
package F4

import androidx.concurrent.futures.ResolvableFuture
import com.google.firebase.inject.Provider
import components.DeferredProvider
import futures.ForwardingFuture
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.ExecutionException

class TaskRunnableTest {
    @Test
    fun inputOutcomeReachesTheFutureAndProvidersAreSetOnce() {
        val failed = ForwardingFuture<Any?>()
        TaskRunnable(failed, ResolvableFuture.create<Any?>().apply { setException(IOException()) }, 0).run()
        // get() wraps the forwarded failure in an ExecutionException, so the IOException is
        // expected as its cause.
        assertTrue(assertThrows(ExecutionException::class.java) { failed.get() }.cause is IOException)
        val cancelled = ForwardingFuture<Any?>()
        TaskRunnable(cancelled, ResolvableFuture.create<Any?>().apply { cancel(false) }, 0).run()
        assertTrue(cancelled.isCancelled)
        val supplier = Provider<Any?> { 1 }
        var handed: Any? = null
        val provider = DeferredProvider(DeferredProvider.EMPTY, { handed = it })
        TaskRunnable(13, provider, supplier).run()
        assertSame(supplier, provider.delegate)
        assertSame(supplier, handed)
        // A second install into the same DeferredProvider must throw IllegalStateException, so its
        // delegate can be set only once.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(13, provider, supplier).run() }
    }
}
