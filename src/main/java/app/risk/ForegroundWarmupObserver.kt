/*
 * Skips warmup on the first onStart while the application flag is unset, and schedules device-auth
 * warmup on each later onStart.
 */
package app.risk

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.deviceauth.DeviceAuthManager
import app.webbridge.TraceLogger
import com.welvitra.come.BaseApplication

class ForegroundWarmupObserver(
    val application: BaseApplication
) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // The first call only sets the flag; later ones schedule the warmup.
        if (!application.isInitialized) {
            application.isInitialized = true
            return
        }
        // Uses the application's scope rather than one from the lifecycle owner.
        DeviceAuthManager.scheduleWarmup(application, application.scope)
        TraceLogger.log("device_auth_foreground_warmup_scheduled")
    }
}
