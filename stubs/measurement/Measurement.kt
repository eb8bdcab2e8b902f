// Stand-in for Google Analytics measurement internals (not served) that SupportAdapter's logging,
// error-event and stored-URI roles call: a service with its leveled log, a worker thread, a store
// for the pending URI and its time, and long settings. Events are kept by an in-memory recorder.
package measurement

import android.os.Bundle
import app.support.SupportAdapter
import core.ScopedComponent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class ConfigKey(val name: String, val defaultValue: Long)

object ConfigKeys {
    /** How long a stored URI stays current, in milliseconds. */
    @JvmField
    val STORED_URI_TTL: Any = ConfigKey("stored_uri_ttl", 60 * 60 * 1000L)
}

class Config {
    val values = HashMap<Any, Long>()
    fun getLong(appId: String?, key: Any): Long = values[key] ?: (key as ConfigKey).defaultValue
}

class LogChannel(private val priority: Int, private val label: String) {
    fun log(message: String?) = write("$message")
    fun logArg(arg: Any?, message: String?) = write("$message: $arg")
    fun logArgs(arg1: Any?, message: String?, arg2: Any?) = write("$message: $arg1, $arg2")
    fun logFormat(message: String?, a1: Any?, a2: Any?, a3: Any?) = write("$message: $a1, $a2, $a3")
    private fun write(text: String) {
        android.util.Log.println(priority, "Measurement", "$label$text")
    }
}

class Log {
    val verbose = LogChannel(android.util.Log.VERBOSE, "")
    val error = LogChannel(android.util.Log.ERROR, "")
    val activeError = LogChannel(android.util.Log.ERROR, "[active] ")
    val detachedError = LogChannel(android.util.Log.ERROR, "[detached] ")
    val debug = LogChannel(android.util.Log.DEBUG, "")
    val warning = LogChannel(android.util.Log.WARN, "")
    val activeWarning = LogChannel(android.util.Log.WARN, "[active] ")
    val detachedWarning = LogChannel(android.util.Log.WARN, "[detached] ")
    val info = LogChannel(android.util.Log.INFO, "")
}

/** A single background thread that measurement work runs on. */
class Worker {
    @Volatile
    private var thread: Thread? = null
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "measurement-worker").also { it.isDaemon = true; thread = it } }
    fun post(task: Runnable) {
        executor.execute(task)
    }
    fun checkThread() {
        check(Thread.currentThread() === thread) { "Call expected from worker thread" }
    }
}

class StringPref {
    @Volatile
    var value: String? = null
    fun put(value: String?) {
        this.value = value
    }
}

class Store {
    val pendingUri = StringPref()
    val pendingUriTime = AtomicLong()
}

class MeasurementService(val log: Log = Log(), val worker: Worker = Worker(), val store: Store = Store(), val config: Config = Config()) {
    @Volatile
    var restricted = false
    fun isRestricted(): Boolean = restricted

    companion object {
        @JvmStatic
        fun requireActive(component: Any?) {
            checkNotNull(component) { "Component not created" }
        }

        @JvmStatic
        fun requireReady(component: Any?) {
            checkNotNull(component) { "Component not initialized" }
        }
    }
}

class LoggingComponent(override val scope: Any?) : ScopedComponent

class EventRecorder {
    val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()
    fun record(origin: String, name: String, params: Bundle?) {
        events.add("$origin/$name" to params)
    }
}

class EventHost(val service: MeasurementService?, private val worker: Worker, val recorder: EventRecorder) {
    fun worker(): Worker = worker
}

/** Records an event for an app on the host's worker thread. */
class LogEventTask(private val owner: SupportAdapter, private val appId: String?, private val name: String?, private val params: Bundle?) : Runnable {
    override fun run() {
        (owner.delegate as EventHost).recorder.record(appId.orEmpty(), name.orEmpty(), params)
    }
}

enum class SettingState { UNINITIALIZED, POLICY, DENIED, GRANTED }

object SettingStates {
    /** '0' denied, '1' granted, '-' by policy; anything else is not set. */
    fun fromChar(c: Char): SettingState = when (c) {
        '0' -> SettingState.DENIED
        '1' -> SettingState.GRANTED
        '-' -> SettingState.POLICY
        else -> SettingState.UNINITIALIZED
    }
}
