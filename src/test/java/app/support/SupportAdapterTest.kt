/*
 * Exercises SupportAdapter in five roles, each chosen by the integer given to its constructor and,
 * for most, a second argument. The roles are a header list, a holder of data states, a store for
 * an event URI, an error-event logger and a web-message listener. The tests set the adapter's
 * delegate or the services it wraps directly, then assert on them. MeasurementService supplies a
 * worker thread, and onWorker runs a block there and waits for it, because storing the URI is
 * expected only on that worker and host events are recorded there.
 */
package app.support

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.webkit.internal.ApiFeature
import bridge.MessageSink
import datastore.DataState
import datastore.FailedState
import datastore.FinalState
import datastore.InitialState
import datastore.UnexpectedState
import measurement.ConfigKeys
import measurement.EventHost
import measurement.EventRecorder
import measurement.MeasurementService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import relay.ListenerHolder
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SupportAdapterTest {
    /**
     * Each test instance has its own service, and the tests read and set its worker, store and
     * config directly.
     */
    private val service = MeasurementService()

    private fun onWorker(block: () -> Unit) {
        val done = CountDownLatch(1)
        // finally counts down even when the block throws, so the wait ends at once rather than
        // running out after 5 s.
        service.worker.post { try { block() } finally { done.countDown() } }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun headersAreRemovedCaseInsensitivelyAndReplacedOnlyWhenValid() {
        val headers = SupportAdapter(9)
        for ((n, v) in listOf("Accept" to "a", "X" to "1", "accept" to "b", "ACCEPT" to "c")) headers.addHeader(n, v)
        // Removal ignores case, so all three Accept entries go, whatever their spelling, while X
        // and its value stay.
        headers.removeHeader("accept")
        assertEquals(listOf("X", "1"), headers.delegate)
        headers.replaceHeader("x", "2")
        // replaceHeader matched "X" without regard to case and stored the new spelling "x".
        // toArray exposes the names and values as one alternating array.
        assertEquals(listOf("x", "2"), headers.toArray().namesAndValues.toList())
        // A value with a control character and an empty name are both rejected, and the check
        // after them shows the list was left unchanged.
        assertThrows(IllegalArgumentException::class.java) { headers.replaceHeader("x", "bad\u0001") }
        assertThrows(IllegalArgumentException::class.java) { headers.replaceHeader("", "v") }
        assertEquals(listOf("x", "2"), headers.delegate)
    }

    @Test
    fun stateIsReplacedOnlyByTheRules() {
        val cache = SupportAdapter(17)
        assertSame(InitialState.instance, cache.currentState())
        // onEach hands the states to setState in order. The first DataState(1) stays current,
        // because neither the equal DataState(1) nor DataState(0) replaces it.
        val kept = listOf(DataState(1), DataState(1), DataState(0)).onEach(cache::setState)[0]
        assertSame(kept, cache.currentState())
        // Here the last state, DataState(0), ends up current after DataState(2) and FailedState(5)
        // were set before it.
        val newer = listOf(DataState(2), FailedState(5), DataState(0)).onEach(cache::setState)[2]
        assertSame(newer, cache.currentState())
        // Once FinalState(9) is set, DataState(99) no longer replaces it.
        val final = listOf(FinalState(9), DataState(99)).onEach(cache::setState)[0]
        assertSame(final, cache.currentState())
        cache.delegate = kotlinx.coroutines.flow.MutableStateFlow(UnexpectedState(1))
        // With an UnexpectedState put straight into the delegate, setState throws instead of
        // replacing it.
        assertThrows(IllegalStateException::class.java) { cache.setState(DataState(2)) }
    }

    @Test
    fun storedUriExpiresAfterItsTtlAndIsStoredOnTheWorkerOnly() {
        val store = SupportAdapter(0, service)
        assertFalse(store.hasStoredUri())
        val params = Bundle().apply { putString("k", "v") }
        // Called on the test thread, storing throws. The same call on the worker stores the path
        // with the bundle as its query.
        assertThrows(IllegalStateException::class.java) { store.storeEventUri(params, "p") }
        onWorker { store.storeEventUri(params, "p") }
        assertEquals("p?k=v", service.store.pendingUri.value)
        // The URI was just stored and no ttl is set in config, so it is not expired.
        assertFalse(store.isUriExpired())
        service.config.values[ConfigKeys.STORED_URI_TTL] = 500L
        // The URI was stored 1000 ms ago against a 500 ms ttl, so it has expired.
        service.store.pendingUriTime.set(System.currentTimeMillis() - 1000)
        assertTrue(store.isUriExpired())
    }

    @Test
    fun errorEventsNeedAnAppIdOrComeFromTheClient() {
        val recorder = EventRecorder()
        val client = SupportAdapter(6, recorder)
        // With a null app id the adapter built with 6 returns quietly, but given an app id it
        // throws.
        client.onLogEvent(null, "ignored", null)
        assertThrows(IllegalStateException::class.java) { client.onLogEvent("app", "e", null) }
        val host = SupportAdapter(0, EventHost(service, service.worker, recorder))
        host.onLogEvent("", "dropped", null)
        host.onLogEvent("app", "kept", null)
        // The empty block is queued behind the host's events, so once it has run they have been
        // recorded.
        onWorker {}
        // Both adapters share the recorder, which ends with exactly one "auto/_err" entry and the
        // host's "app/kept". Nothing was recorded for the empty app id.
        assertEquals(listOf("auto/_err", "app/kept"), recorder.events.map { it.first })
    }

    @Test
    fun anArrayBufferMessageReachesTheSinkAsText() {
        // The device's WebView supports message payloads.
        ApiFeature.getWebViewApkFeaturesForTesting().add("WEB_MESSAGE_ARRAY_BUFFER")
        val received = mutableListOf<String?>()
        val listener = SupportAdapter(0, ListenerHolder(MessageSink { received += it }))
        // Proxy handlers answer the calls made on the message. The payload returns 1 for getType
        // and the bytes for anything else, and the message returns no ports and the payload
        // otherwise.
        val payload = InvocationHandler { _, m, _ -> if (m.name == "getType") 1 else "buffer".toByteArray() }
        val message = InvocationHandler { _, m, _ -> if (m.name == "getPorts") arrayOf<InvocationHandler>() else payload }
        // The reply handler runs the Callable it is given, so work passed through it happens at
        // once on this thread.
        val reply = InvocationHandler { _, _, args -> (args[0] as Callable<*>).call() }
        listener.onPostMessage(WebView(RuntimeEnvironment.getApplication()), message, Uri.parse("https://127.0.0.1"), true, reply)
        // The byte payload reaches the sink decoded as the text "buffer".
        assertEquals(listOf("buffer"), received)
    }
}
