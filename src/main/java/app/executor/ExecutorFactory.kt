package app.executor

import com.google.firebase.components.ComponentContainer as n_2
import kotlinx.coroutines.asCoroutineDispatcher
import com.google.firebase.annotations.concurrent.Background as a
import com.google.firebase.annotations.concurrent.Blocking as b_2
import com.google.firebase.annotations.concurrent.Lightweight as c_2
import com.google.firebase.annotations.concurrent.UiThread as d_2
import com.google.firebase.components.ComponentFactory as e
import com.google.firebase.components.Qualified as q_2
import java.util.concurrent.Executor

class ExecutorFactory(val kind: Int) : e<Any> {

    companion object {
        val apiExecutor = ExecutorFactory(0)
        val ioExecutor = ExecutorFactory(1)
        val priorityExecutor = ExecutorFactory(2)
        val defaultExecutor = ExecutorFactory(3)
    }

    /**
     * The kind chosen at construction selects which qualified Executor the container supplies; any
     * value above 2 falls back to the default one.
     */
    override fun create(container: n_2): Any {
        val executor = when (kind) {
            0 -> container.get(q_2(a::class.java, Executor::class.java))
            1 -> container.get(q_2(c_2::class.java, Executor::class.java))
            2 -> container.get(q_2(b_2::class.java, Executor::class.java))
            else -> container.get(q_2(d_2::class.java, Executor::class.java))
        } as Executor
        // The executor is wrapped before return, not handed back directly.
        return executor.asCoroutineDispatcher()
    }
}
