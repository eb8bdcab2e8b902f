/*
 * Runs inside the coroutine that WebBridge.request launches for each call; after sleeping
 * timeoutMs it fails the request's deferred with a timeout-coded ResponsePayload, unless a reply
 * has already settled it.
 */
package app.webbridge

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import com.welvitra.come.model.BridgeCode

// Fails the pending request with a timeout error if no reply arrived in time.
class ActionTimeoutJob(
    @JvmField val timeoutMs: Long,
    @JvmField val deferred: CompletableDeferred<Any?>,
    @JvmField val bridge: WebBridge,
    @JvmField val requestId: String,
    @JvmField val action: String,
) {
    suspend fun run() {
        delay(timeoutMs)
        // isActive is false once a reply has completed the deferred, so a late timer does nothing;
        // cancelling this job during delay stops it before this check.
        if (deferred.isActive) {
            bridge.pendingRequests.remove(requestId)
            deferred.completeExceptionally(
                ResponsePayload(
                    mapOf(
                        "code" to BridgeCode.TIMEOUT.code,
                        "message" to "Call to action '$action' timed out after ${timeoutMs}ms",
                    ),
                ),
            )
        }
    }
}
