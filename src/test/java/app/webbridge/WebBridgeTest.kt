/*
 * Tests JsBridgeManager and ExitInterceptController from both sides of a WebView. The page side
 * calls postMessage on the object registered as "ComeAppBridge" with a JSON envelope of id,
 * action, type, payload and meta. Native messages are read back from the last script the WebView
 * evaluated. A page request is answered with a response or error whose meta.replyTo names its id.
 * A native request settles on a page reply carrying its id in replyTo, on an error, or on a
 * timeout. The back-key test chains both: with an intercept set, a press asks the page, and the
 * reply decides whether the exit callback runs.
 */
package app.webbridge

import android.app.Activity
import android.os.Looper
import app.web.AppWebView
import com.welvitra.come.model.BridgeCode
import app.webview.ExitInterceptController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val webView = AppWebView(activity).also { activity.setContentView(it) }
    /**
     * Main.immediate starts each async request at once on the test thread, up to its first
     * suspension. SupervisorJob keeps a request that fails from cancelling the scope and the
     * requests after it.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private val interceptor = ExitInterceptController(activity, scope) { webView }
    /**
     * The manager must be built before page, because the fields initialise in order and page looks
     * up the interface the manager registered.
     */
    private val manager = JsBridgeManager(webView, interceptor, arrayListOf())

    // The page's side: the object registered under the bridge's name, called as the page's script would.
    private val page = shadowOf(webView).getJavascriptInterface("ComeAppBridge") as JsBridgeManager.PageEntry

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The message of the last script the bridge evaluated in the WebView.
    private fun lastSent(): JSONObject? {
        idle()
        // With nothing evaluated yet this returns null. Otherwise it cuts the message JSON out of
        // the dispatch script, between "{ data: " and " });".
        val script = shadowOf(webView).lastEvaluatedJavascript ?: return null
        return JSONObject(script.substringAfter("{ data: ").substringBefore(" });"))
    }

    private fun post(id: String, action: String, type: String, payload: String = "null", replyTo: String? = null) {
        // meta carries replyTo only when the post answers a native message, and is JSON null
        // otherwise. The payload is inserted as raw JSON text.
        val meta = replyTo?.let { """{"replyTo":"$it"}""" } ?: "null"
        page.postMessage("""{"id":"$id","action":"$action","type":"$type","payload":$payload,"meta":$meta}""")
        idle()
    }

    @Test
    fun pageRequestsReachHandlersAndTheBackKeyAsksThePage() {
        var exits = 0
        manager.onBackPressed { exits++ }
        assertEquals("no intercept set: the back key leaves at once", 1, exits)

        // Turning the intercept on gets an immediate response that echoes enabled and the reason.
        post("p-1", "setExitIntercept", "request", """{"enabled":true,"reason":"unsaved"}""")
        val reply = lastSent()!!
        assertEquals("response", reply.getString("type"))
        assertEquals("p-1", reply.getJSONObject("meta").getString("replyTo"))
        assertEquals("unsaved", reply.getJSONObject("payload").getString("reason"))
        assertTrue(reply.getJSONObject("payload").getBoolean("enabled"))

        manager.onBackPressed { exits++ }
        // With the intercept on, a press no longer exits. The bridge instead sends the page a
        // message with BACK_ACTION and waits for its reply.
        val ask = lastSent()!!
        assertEquals(ExitInterceptController.BACK_ACTION, ask.getString("action"))
        // A second press while the question is still open does not exit. The count stays 1 even
        // after the page answers handled.
        manager.onBackPressed { exits++ }
        post("p-2", ask.getString("action"), "response", """{"handled":true}""", ask.getString("id"))
        assertEquals("the page kept the app open; the second press waited", 1, exits)

        manager.onBackPressed { exits++ }
        val ask2 = lastSent()!!
        // A reply payload of false is not a handled result, so this press exits and the count
        // reaches 2.
        post("p-3", ask2.getString("action"), "response", "false", ask2.getString("id"))
        assertEquals(2, exits)

        post("p-4", "resetExitIntercept", "request")
        // Reset answers with enabled false.
        assertFalse(lastSent()!!.getJSONObject("payload").getBoolean("enabled"))
    }

    @Test
    fun unknownActionGetsInvalidActionAndInvalidJsonIsDropped() {
        // Text that is not JSON gets no reply at all.
        page.postMessage("{not json")
        assertNull(lastSent())

        post("p-1", "noSuchAction", "request")
        val error = lastSent()!!
        assertEquals("error", error.getString("type"))
        assertEquals("p-1", error.getJSONObject("meta").getString("replyTo"))
        // An unknown action is answered with type error and code 404, tied to its request by
        // replyTo.
        assertEquals(404, error.getJSONObject("payload").getInt("code"))
    }

    @Test
    fun nativeRequestSettlesOnResponseErrorOrTimeout() {
        val bridge = manager.bridge
        val ok = scope.async { bridge.request("ping", mapOf("n" to 1), 1000) }
        // The page replies to the id of the message the request just sent. The reply resumes the
        // coroutine during post's idle, so getCompleted can read the result.
        post("p-1", "ping", "response", """{"v":2}""", lastSent()!!.getString("id"))
        // JSON numbers come back as Double, so 2 in the payload reads as 2.0.
        assertEquals(mapOf("v" to 2.0), ok.getCompleted())

        val failed = scope.async { bridge.request("ping", null, 1000) }
        post("p-2", "ping", "error", """{"code":500,"message":"boom"}""", lastSent()!!.getString("id"))
        // An error reply fails the request with a ResponsePayload that carries the page's message.
        assertEquals("boom", (failed.getCompletionExceptionOrNull() as ResponsePayload).message)

        val slow = scope.async { bridge.request("ping", null, 1000) }
        val id = lastSent()!!.getString("id")
        // This moves the clock one millisecond past the 1000 ms timeout given to request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        val timeout = slow.getCompletionExceptionOrNull() as ResponsePayload
        assertEquals(BridgeCode.TIMEOUT.code, (timeout.payload as Map<*, *>)["code"])
        // The timed-out request has already been removed from pendingRequests.
        assertTrue(bridge.pendingRequests.isEmpty())

        post("p-3", "ping", "response", "1", id)
        // The exception is the same instance as before: a reply for an id no longer pending
        // changes nothing.
        assertTrue("a late reply is dropped", slow.getCompletionExceptionOrNull() === timeout)
    }

    @Test
    fun isHandledResultAcceptsTrueOrAHandledOrAcceptedFlag() {
        // Handled results are true itself, handled as a trimmed string read without regard to case
        // (" Yes "), and accepted as the number 1.0. handled is read before accepted, and "no",
        // the string "true" and null are not handled.
        assertTrue(interceptor.isHandledResult(true))
        assertTrue(interceptor.isHandledResult(mapOf("handled" to " Yes ")))
        assertTrue(interceptor.isHandledResult(mapOf("accepted" to 1.0)))
        assertFalse("handled wins", interceptor.isHandledResult(mapOf("handled" to false, "accepted" to true)))
        assertFalse(interceptor.isHandledResult(mapOf("handled" to "no")))
        assertFalse(interceptor.isHandledResult("true"))
        assertFalse(interceptor.isHandledResult(null))
    }

    @Test
    fun reportIdsGrowSoEqualReportsStayDistinct() {
        // DiagnosticReporter is shared across tests, so only the difference between the two ids is
        // asserted, not their values.
        DiagnosticReporter.report("bridge_message", "same")
        val first = DiagnosticReporter.reportChannelAlias.value!!
        DiagnosticReporter.report("bridge_message", "same")
        val second = DiagnosticReporter.reportChannelAlias.value!!
        assertEquals(first.id + 1, second.id)
        // Reports with the same channel and text still differ, because their ids differ.
        assertFalse(first == second)
    }
}
