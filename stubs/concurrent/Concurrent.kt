// Stand-in for firebase-common's package-private concurrency helpers: ThreadConfig = the thread
// factory's priority and StrictMode policy, SettableFuture = the scheduled future completed by its task.
package concurrent

import android.os.StrictMode
import androidx.concurrent.futures.AbstractResolvableFuture

class ThreadConfig(@JvmField val threadPriority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)

class SettableFuture : AbstractResolvableFuture<Any?>(), Completer {
    public override fun set(value: Any?): Boolean = super.set(value)

    public override fun setException(throwable: Throwable): Boolean = super.setException(throwable)
}
