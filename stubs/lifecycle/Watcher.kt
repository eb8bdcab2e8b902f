// Stand-in for an unidentified library lifecycle observer: it remembers the lifecycle it observes
// and is not attached once disposed.
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

class Watcher : LifecycleObserver {
    @JvmField @Volatile
    var disposed = false

    @JvmField
    var observedLifecycle: Lifecycle? = null
}
