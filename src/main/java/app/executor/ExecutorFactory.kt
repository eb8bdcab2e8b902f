/*
 * Firebase component factory that fetches one qualified Executor from the container and wraps it
 * as a coroutine dispatcher. kind chooses the qualifier: 0 is Background, 1 is Lightweight, 2 is
 * Blocking, and any other value is UiThread. The companion holds one shared factory for each of
 * the four kinds.
 */
package app.executor

import com.google.firebase.components.ComponentContainer
import kotlinx.coroutines.asCoroutineDispatcher
import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import java.util.concurrent.Executor

class ExecutorFactory(val kind: Int) : ComponentFactory<Any> {

    companion object {
        val apiExecutor = ExecutorFactory(0)
        val ioExecutor = ExecutorFactory(1)
        val priorityExecutor = ExecutorFactory(2)
        val defaultExecutor = ExecutorFactory(3)
    }

    override fun create(container: ComponentContainer): Any {
        val executor = when (kind) {
            0 -> container.get(Qualified(Background::class.java, Executor::class.java))
            1 -> container.get(Qualified(Lightweight::class.java, Executor::class.java))
            2 -> container.get(Qualified(Blocking::class.java, Executor::class.java))
            else -> container.get(Qualified(UiThread::class.java, Executor::class.java))
        } as Executor
        // The container must provide an Executor for the chosen qualifier, or the cast above
        // fails.
        return executor.asCoroutineDispatcher()
    }
}
