/*
 * Two-way JSON messaging between native code and the page in the web view. An outgoing request
 * gets a generated id, a pending entry and a timeout coroutine. It then suspends until
 * handleMessage settles it with a matching response or error, or until the timer fails it.
 * Incoming requests and events go to the handler registered for their action, each run in its own
 * coroutine in scope. A request with no handler gets an error reply. Every outgoing message is
 * sent as a script posted to the web view.
 */
package app.webbridge

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import com.welvitra.come.model.BridgeCode
import com.welvitra.come.model.BridgeMessage
import com.welvitra.come.model.BridgeMeta
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import app.webbridge.BridgeHandler
import app.web.AppWebView

class WebBridge(
    val webView: AppWebView,
    private val scope: CoroutineScope,
) {
    private val gson = Gson()
    /**
     * Keyed by message id; it is public because ActionTimeoutJob removes expired entries itself.
     */
    val pendingRequests = ConcurrentHashMap<String, Pending>()
    private val handlers = ConcurrentHashMap<String, BridgeHandler>()
    private val idCounter = AtomicInteger(1)
    /**
     * Builds the page-side global name window.__ComeAppBridge__ that the outgoing script looks
     * for.
     */
    val bridgeName = "ComeAppBridge"

    // Sends a request to the web page and suspends until its reply arrives or the timeout fails it.
    suspend fun request(
        action: String,
        payload: Any?,
        timeoutMs: Long,
    ): Any? {
        val id = nextMessageId()
        val deferred = CompletableDeferred<Any?>()
        val timeoutJob =
            scope.launch {
                (
                    ActionTimeoutJob(
                        bridge = this@WebBridge,
                        timeoutMs = timeoutMs,
                        requestId = id,
                        action = action,
                        deferred = deferred,
                    )
                    ).run()
            }
        // Stored before the message is posted, so a reply that arrives at once on another thread
        // finds its entry.
        pendingRequests[id] = Pending(deferred, timeoutJob)
        postToWebView(
            BridgeMessage(
                id = id,
                action = action,
                type = "request",
                payload = payload,
                meta =
                    BridgeMeta(
                        timestamp = System.currentTimeMillis(),
                        source = "native",
                    ),
            ),
        )
        // finally runs on success, failure or cancellation of the caller, so the entry and the
        // timer go away with the call.
        return try {
            deferred.await()
        } finally {
            pendingRequests.remove(id)
            timeoutJob.cancel()
        }
    }

    fun sendEvent(
        action: String,
        payload: Serializable?,
    ) {
        val id = nextMessageId()
        postToWebView(
            BridgeMessage(
                id = id,
                action = action,
                type = "event",
                payload = payload,
                meta =
                    BridgeMeta(
                        timestamp = System.currentTimeMillis(),
                        source = "native",
                    ),
            ),
        )
    }

    // Answers a page request; meta.replyTo lets the page settle the call it is waiting on.
    fun respond(
        request: BridgeMessage,
        payload: Any?,
    ) {
        postToWebView(
            BridgeMessage(
                id = nextMessageId(),
                action = request.action,
                type = "response",
                payload = payload,
                meta = BridgeMeta(replyTo = request.id),
            ),
        )
    }

    /**
     * Base-36 timestamp plus a counter; at millis 1000 with counter 5 this gives n-rs-5, and the
     * counter keeps ids distinct within one bridge.
     */
    private fun nextMessageId(): String =
        "n-${System.currentTimeMillis().toString(36)}-${idCounter.getAndIncrement()}"

    fun registerHandler(
        action: String,
        handler: BridgeHandler,
    ) {
        // A later registration for the same action replaces the earlier handler.
        handlers[action] = handler
    }

    fun handleMessage(rawMessage: String?) {
        // Null or empty input is ignored, with no reply to the page.
        if (rawMessage.isNullOrEmpty()) return

        val message =
            try {
                gson.fromJson<BridgeMessage>(rawMessage, BridgeMessageType().type)!!
            } catch (
            @Suppress("SwallowedException",)
            e: JsonSyntaxException,
            ) {
                // Malformed JSON is only printed and dropped; the page gets no error reply.
                println("Invalid JSON message from web: $rawMessage")
                return
            }
        when (message.type) {
            "request" -> {
                // An unknown action gets an error reply with INVALID_ACTION whose replyTo is the
                // request id, so the page's waiting call fails rather than hangs.
                val handler = handlers[message.action]
                if (handler == null) {
                    postToWebView(
                        BridgeMessage(
                            id = nextMessageId(),
                            action = message.action,
                            type = "error",
                            payload = mapOf("code" to BridgeCode.INVALID_ACTION.code, "message" to "No handler for action: ${message.action}"),
                            meta = BridgeMeta(replyTo = message.id),
                        ),
                    )
                    return
                }
                // The handler runs in its own coroutine, so handleMessage returns at once; the
                // handler answers later through respond.
                scope.launch {
                    handler.invoke(message, this@WebBridge)
                }
            }
            "response", "error" -> {
                // replyTo wins and the message's own id is the fallback; an error with replyTo
                // n-rs-5 settles the request sent as n-rs-5.
                val replyId = message.meta?.replyTo ?: message.id
                // Removing atomically means a duplicate reply, or one after the timeout already
                // removed the entry, finds nothing and is ignored.
                val pending = pendingRequests.remove(replyId)
                if (pending != null) {
                    val (deferred, timeoutJob) = pending
                    timeoutJob.cancel()
                    if (message.type == "response") {
                        deferred.complete(message.payload)
                    } else {
                        // Wrapping the payload in ResponsePayload makes the awaiting request throw
                        // it.
                        deferred.completeExceptionally(ResponsePayload(message.payload))
                    }
                }
            }
            "event" -> {
                // An event with no registered handler is dropped silently, unlike a request.
                handlers[message.action]?.let { handler ->
                    scope.launch {
                        handler.invoke(message, this@WebBridge)
                    }
                }
            }
            else -> {
                // No-op for unknown message types.
            }
        }
    }

    private fun postToWebView(message: BridgeMessage) {
        // The JSON is placed straight into the script as a JavaScript object literal.
        val json = gson.toJson(message)
        // The script prefers the page bridge's _handleMessage, called with a MessageEvent; if that
        // is missing it falls back to window.postMessage with the bare data.
        val script =
            """
            (function() {
                const message = new MessageEvent('message', { data: $json });
                if (window.__${bridgeName}__ && typeof window.__${bridgeName}__._handleMessage === 'function') {
                    window.__${bridgeName}__._handleMessage(message);
                } else if (window.postMessage) {
                    window.postMessage($json, '*');
                }
            })();
            """.trimIndent()
        // Evaluation is handed to the web view's post queue rather than run on the calling thread.
        webView.post(EvaluateJsTask(this, script, 1))
    }
}
