package app.attribution

import android.content.Context
import app.webbridge.TraceLogger
import com.appsflyer.AppsFlyerLib
import org.json.JSONObject

/**
 * Business events: each goes to the trace log (and through it to ThinkingData) and to AppsFlyer.
 */
object AnalyticsTracker {
    fun track(context: Context, eventName: String, userId: String?, params: Map<String, String>) {
        // A non-null userId replaces any user_id already in params; a null userId leaves params as
        // given.
        val values = if (userId == null) params else params + ("user_id" to userId)
        TraceLogger.log(eventName, JSONObject(values))
        AppsFlyerLib.getInstance().logEvent(context, eventName, values)
    }
}
