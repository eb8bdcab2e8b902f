package app.webbridge

import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import org.json.JSONObject

/**
 * Trace events of the app: each one goes to the analytics SDK and to the log.
 */
object TraceLogger {
    private const val TAG = "TraceLogger"

    @JvmStatic
    @JvmOverloads
    fun log(event: String, props: JSONObject = JSONObject()) {
        // Logged before tracking, so the log line exists even when the SDK call throws.
        Log.i(TAG, "$event $props")
        TDAnalytics.track(event, props)
    }

    @JvmStatic
    fun logWithData(event: String, data: JSONObject) = log(event, data)

    /**
     * Same as log; every entry point ends in one log line and one track.
     */
    fun trace(event: String, payload: JSONObject) = log(event, payload)
}
