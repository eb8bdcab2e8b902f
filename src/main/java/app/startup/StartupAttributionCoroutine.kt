/*
 * Runs the startup attribution step. It reads the device identity off the main thread, stores the
 * first-launch flag on the view model, starts attribution, and marks attribution pending only on a
 * first launch.
 */
package app.startup

import android.app.Application
import android.util.Log
import app.session.DeviceIdProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startupAttribution(
    viewModel: MainViewModel,
    application: Application,
) {
    // 在 IO 上读取首次启动记录。
    val identity = withContext(Dispatchers.IO) { DeviceIdProvider.getDeviceIdentity(application) }
    val isFirstLaunch = identity.isFirstLaunch
    viewModel.isFirstLaunch = isFirstLaunch
    Log.i(
        "MainViewModel",
        "startup attribution gate isFirstLaunch=$isFirstLaunch " +
            "enableAppsFlyer=true " +
            "enableAdjust=false " +
            "hasAdjustToken=${"".isNotBlank()}",
    )
    // Attribution runs on every launch with a null adid; only the pending flag depends on first
    // launch.
    viewModel.attribute(isFirstLaunch = isFirstLaunch, adid = null)
    if (isFirstLaunch) {
        viewModel.attributionPending = true
    } else {
        Log.i("MainViewModel", "skip first-launch attribution reports: not first launch")
    }
    // Start and end are logged back to back, so this marker spans no work.
    viewModel.logStart("startup_guest_login")
    viewModel.logEnd("startup_guest_login")
}
