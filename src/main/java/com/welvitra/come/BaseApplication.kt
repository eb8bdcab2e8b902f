package com.welvitra.come

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwner
import app.risk.ForegroundWarmupObserver
import app.storage.AppStores
import app.webbridge.DiagnosticReporter
import app.webbridge.HostConfig
import app.webbridge.TraceLogger
import com.welvitra.dynamicdisk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The scope runs on the main thread; SupervisorJob keeps one failed job from cancelling the
 * others.
 */
class BaseApplication : Application() {
    /** Set by the first foreground callback; later ones run the device-auth warmup. */
    var isInitialized: Boolean = false

    /** Work that belongs to the process rather than to a screen. */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        // Taken before super.onCreate so start-up timings include it; elapsedRealtime keeps
        // counting in deep sleep.
        startElapsedTime = SystemClock.elapsedRealtime()
        super.onCreate()
        AppStores.init(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundWarmupObserver(this))
        // Set in onCreate, before any activity starts.
        HostConfig.host = getString(R.string.web_host)
        // Each diagnostic report goes to the trace log.
        scope.launch { DiagnosticReporter.reportChannelAlias.filterNotNull().collect { TraceLogger.log("diagnostic_report", JSONObject().put("reason", it.reason).put("message", it.message).put("report_id", it.id)) } }
    }

    companion object {
        /**
         * JvmStatic gives Java callers a static getter and setter.
         */
        @JvmStatic
        var startElapsedTime: Long = 0L
    }
}
