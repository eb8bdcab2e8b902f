/*
 * Builds a main-thread Handler whose messages are asynchronous, reaching hidden Android APIs
 * through reflection when they exist. The companion's init block wraps such a handler in a
 * HandlerWrapper. Any Throwable thrown while doing so becomes a Failure, so loading the class does
 * not throw, and a failure leaves the wrapper null.
 */
package F4

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import app.executor.ResultFactory
import result.Failure
import java.lang.reflect.Constructor

abstract class MainThreadHandler {
    companion object {
        @JvmField
        val UNSET: Int = 0

        @Volatile
        private var choreographer: Choreographer? = null

        init {
            var value: Any
            try {
                value = HandlerWrapper(createHandler(Looper.getMainLooper()))
            } catch (e: Throwable) {
                value = ResultFactory.createFailure(e)
            }
            // A Failure result maps to null, so the wrapper is either a working HandlerWrapper or
            // null.
            val mainWrapper = (if (value is Failure) null else value) as HandlerWrapper?
        }

        @JvmStatic
        fun createHandler(looper: Looper): Handler {
            // From API 28, Handler.createAsync is looked up and invoked statically with a null
            // receiver.
            if (Build.VERSION.SDK_INT >= 28) {
                val result = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper)
                return result as Handler
            }
            // Before API 28, the hidden (Looper, Callback, boolean) constructor is tried, and true
            // requests asynchronous messages.
            val declaredConstructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // Without that constructor, an ordinary synchronous Handler on the same looper is
                // returned.
                return Handler(looper)
            }
            return declaredConstructor.newInstance(looper, null, true)
        }
    }
}
