// Stand-in for kotlinx-coroutines-android's internal HandlerContext: a coroutine dispatcher that
// runs its blocks on the given Handler's thread.
package F4

import android.os.Handler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class HandlerWrapper(@JvmField val handler: Handler) : CoroutineDispatcher() {
    /**
     * Unlike HandlerContext, a refused block does not cancel the coroutine's job.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // A handler whose looper has quit refuses the block; it then runs elsewhere, not never.
        if (!handler.post(block)) Dispatchers.IO.dispatch(context, block)
    }

    override fun toString(): String = "HandlerWrapper($handler)"
}
