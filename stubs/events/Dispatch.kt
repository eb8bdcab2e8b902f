// Stand-in for an unidentified library event dispatcher: events are handed to its
// executor, which runs a task delivering the event to the dispatcher's listeners.
package events

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class Event(@JvmField val name: String, @JvmField val payload: Any?)

class Dispatcher(@JvmField val executor: Executor) {
    val listeners = CopyOnWriteArrayList<(Event) -> Unit>()
}

class DispatchTask(private val event: Event, private val dispatcher: Dispatcher) : Runnable {
    override fun run() {
        for (listener in dispatcher.listeners) listener(event)
    }
}
