package app.executor

import E0.n_2
import E4.W_2
import h3.a
import h3.b_2
import h3.c_2
import h3.d_2
import i3.e
import i3.q_2
import java.util.concurrent.Executor

class ExecutorFactory(val kind: Int) : e {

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
    override fun e(container: n_2): Any {
        val executor = when (kind) {
            0 -> container.f(q_2(a::class.java, Executor::class.java))
            1 -> container.f(q_2(c_2::class.java, Executor::class.java))
            2 -> container.f(q_2(b_2::class.java, Executor::class.java))
            else -> container.f(q_2(d_2::class.java, Executor::class.java))
        } as Executor
        // The executor is wrapped before return, not handed back directly.
        return W_2(executor)
    }
}
