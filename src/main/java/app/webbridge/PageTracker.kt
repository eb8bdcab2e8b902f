package app.webbridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

/**
 * Page analytics of one web screen: the trace id shared by its events, the open loading-page
 * timing, and the domain switches.
 */
class PageTracker(
    private val modelScope: CoroutineScope,
    private val traceProperties: () -> JSONObject,
    private val urlResolver: () -> String,
) {
    /**
     * One id per tracker, so all events of this screen share it and a rebuilt WebView keeps it.
     */
    val traceId: String = UUID.randomUUID().toString()

    /** When the loading page was shown (ms), null while none is open. */
    var loadingStart: Long? = null

    /** A new object each call: the screen's trace properties and the page's current URL. */
    fun baseProperties(): JSONObject = traceProperties().put("current_url", urlResolver())

    fun trackDomainSwitch(fromDomain: String, toDomain: String) {
        // Props are built before launching, so the URL is the one current at the switch, not when
        // the coroutine runs.
        val props = baseProperties().put("trace_id", traceId).put("from_domain", fromDomain).put("to_domain", toDomain)
        modelScope.launch { log("domain_switch", props) }
    }

    companion object {
        fun log(event: String, props: JSONObject) = TraceLogger.log(event, props)
    }
}
