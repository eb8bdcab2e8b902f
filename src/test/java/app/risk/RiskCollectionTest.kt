/*
 * Exercises risk collection in three parts. AppsFlyerListener keeps conversion data in AFDataStore
 * and persists it in the background. RiskCollector.fingerprintOf hashes hardware readings, native
 * facts and environment signals into a stable, an environment and a full hash. collectPayload
 * builds the startup JSON, which send posts to a BffStandIn server reached through
 * BffProvider.bffUrlOverride.
 */
package app.risk

import app.attribution.AFDataStore
import app.session.BffProvider
import app.storage.AppStores
import bff.BffStandIn
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RiskCollectionTest {
    /**
     * Joins every child coroutine of AFDataStore's scope so the background writes have finished
     * before the store is read.
     */
    private fun drainAttributionWrites() = runBlocking { AFDataStore.scope.coroutineContext.job.children.toList().joinAll() }

    @Test
    fun conversionDataIsKeptAndPersistedButANullPayloadIsNot() {
        AFDataStore.conversionData = null
        AppsFlyerListener.onConversionDataSuccess(null)
        drainAttributionWrites()
        assertNull(AFDataStore.conversionData)
        assertNull(AppStores.store.get(AFDataStore.KEY, null))

        val data = mutableMapOf<String, Any?>("af_status" to "Non-organic", "media_source" to "fb_ads", "campaign" to null)
        AppsFlyerListener.onConversionDataSuccess(data)
        // The listener keeps the same map instance it was handed.
        assertSame(data, AFDataStore.conversionData)
        drainAttributionWrites()
        // The stored value is a JSON object string; it cannot be null here because the write was
        // drained just above.
        val stored = JSONObject(AppStores.store.get(AFDataStore.KEY, null)!!)
        assertEquals("Non-organic", stored.getString("af_status"))
        assertEquals("fb_ads", stored.getString("media_source"))
    }

    @Test
    fun fingerprintHashesAreStableForEqualInputsAndIgnoreBlankValues() {
        val hardware = mapOf("build.brand" to "Acme", "build.model" to "X 1")
        val facts = mapOf("native.arch" to "arm64", "native.proc.tracerPid" to "0")
        // generatedAt is fixed at 1 so the hashes vary only with the inputs under test.
        fun fp(hw: Map<String, Any?> = hardware, f: Map<String, String> = facts, s: List<EnvironmentSignal> = emptyList()) =
            RiskCollector.fingerprintOf(hw, f, s, generatedAt = 1L)
        val base = fp()
        fun hashes(p: DeviceFingerprint) = listOf(p.stableHash, p.environmentHash, p.fullHash)

        // Equal copies of the maps must give the same three hashes.
        assertEquals(hashes(base), hashes(fp(hardware.toMap(), facts.toMap())))
        // Blank and null readings, whitespace runs and keys outside NATIVE_KEYS/SUSPICIOUS_KEYS change nothing.
        val noisy = fp(
            hardware + mapOf("build.board" to "  ", "build.device" to null, "build.model" to " X \n 1 "),
            facts + mapOf("native.kernel.release" to "", "native.unlisted" to "v"),
        )
        assertEquals(hashes(base), hashes(noisy))
        assertEquals(64, base.fullHash.length)

        val otherArch = fp(f = facts + ("native.arch" to "x86_64"))
        // The architecture feeds the stable hash but not the environment hash.
        assertNotEquals(base.stableHash, otherArch.stableHash)
        assertEquals(base.environmentHash, otherArch.environmentHash)

        // A non-zero tracer pid changes the environment and full hashes but leaves the stable hash
        // alone.
        val traced = fp(f = facts + ("native.proc.tracerPid" to "4242"))
        assertEquals(base.stableHash, traced.stableHash)
        assertNotEquals(base.environmentHash, traced.environmentHash)
        assertNotEquals(base.fullHash, traced.fullHash)

        // An environment signal changes only the environment side, and its type shows up in
        // signalTypes.
        val rooted = fp(s = listOf(EnvironmentSignal("su_binary", "root", "file", mapOf("path" to "/sbin/su"), 5L)))
        assertEquals(base.stableHash, rooted.stableHash)
        assertNotEquals(base.environmentHash, rooted.environmentHash)
        assertEquals(listOf("su_binary"), rooted.signalTypes)
    }

    @Test
    fun startupPayloadHasTheFixedKeySetWithNullsAndReachesTheBff() {
        // The top-level key set is fixed, and sections with no data appear as explicit JSON nulls
        // rather than being left out.
        val payload = RiskCollector.collectPayload(RuntimeEnvironment.getApplication(), "startup", "app_start")
        val json = JSONObject(payload.toJson())
        assertEquals(
            setOf(
                "request_id", "scene", "event_type", "event_time", "subject", "app", "device", "environment",
                "native", "web", "payment", "human_verification", "extra",
            ),
            json.keys().asSequence().toSet(),
        )
        listOf("web", "payment", "human_verification").forEach { assertTrue(it, json.isNull(it)) }
        val subject = json.getJSONObject("subject")
        assertEquals(setOf("user_id", "account_id", "session_id", "invite_user_id"), subject.keys().asSequence().toSet())
        subject.keys().forEach { assertTrue(it, subject.isNull(it)) }
        assertTrue(json.getJSONObject("app").isNull("play_integrity_token"))
        val device = json.getJSONObject("device")
        // The instance id carries the same COME_DEVICE_ prefix that SessionStoreTest expects from
        // DeviceIdProvider.
        assertTrue(device.getString("device_instance_id").startsWith("COME_DEVICE_"))
        assertEquals(payload.device.fullHash, device.getString("full_hash"))
        val native = json.getJSONObject("native")
        // With no native library present, the native section reports nothing loaded, zero facts
        // and one error text.
        assertEquals(false, native.getBoolean("library_loaded"))
        assertEquals(0, native.getInt("fact_count"))
        assertEquals("native_library_not_shipped", native.getJSONArray("errors").getString(0))

        val bff = BffStandIn().start()
        try {
            BffProvider.bffUrlOverride = bff.url
            // Code 0 means the server accepted the payload, and exactly one collect call must
            // carry the payload's request id.
            assertEquals(0, RiskCollector.send(payload).code)
            val sent = bff.calls.single { it.path == "/risk/v1/collect" }
            assertEquals(payload.requestId, sent.string("request_id"))
        } finally {
            bff.stop()
            BffProvider.bffUrlOverride = null
        }
    }
}
