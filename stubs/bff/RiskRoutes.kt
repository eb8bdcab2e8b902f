/*
 * Part of the BFF stand-in (see BffStandIn.kt): the risk-collection and device-auth paths.
 * /risk/v1/collect checks a risk payload and answers with a decision from its signal counts;
 * /device/v1/init binds a device id to its EC public key (a different key for a bound device is
 * refused), /device/v1/challenge issues a one-time challenge, /device/v1/session checks the
 * SHA256withECDSA signature over "challenge:timestamp" against the bound key and opens a session.
 */
package bff

import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private class IssuedChallenge(val deviceId: String, val challenge: String, val expiresAt: Long)

fun riskRoutes(bff: BffStandIn) {
    val keys = ConcurrentHashMap<String, String>()
    val challenges = ConcurrentHashMap<String, IssuedChallenge>()
    val random = SecureRandom()

    bff.route("/risk/v1/collect") { call ->
        val device = call.body.getAsJsonObject("device")
        val env = call.body.getAsJsonObject("environment")
        when {
            call.string("request_id").isNullOrBlank() -> fail(400, "request_id required")
            device == null || env == null -> fail(400, "device and environment required")
            else -> {
                val signals = listOf("root", "hook", "emulator").sumOf { env.get("${it}_signal_count")?.asInt ?: 0 }
                ok(mapOf("request_id" to call.string("request_id"), "decision" to if (signals > 0) "review" else "pass"))
            }
        }
    }

    bff.route("/device/v1/init") { call ->
        val deviceId = call.string("device_id")
        val publicKey = call.string("public_key")
        when {
            deviceId.isNullOrBlank() || call.string("install_id").isNullOrBlank() -> fail(400, "device_id and install_id required")
            publicKey == null || runCatching { ecKey(publicKey) }.isFailure -> fail(400, "public_key is not an EC key")
            keys.putIfAbsent(deviceId, publicKey).let { it != null && it != publicKey } -> fail(409, "device key mismatch")
            else -> ok(mapOf("device_id" to deviceId, "install_id" to call.string("install_id"), "status" to "registered", "verified" to false))
        }
    }

    bff.route("/device/v1/challenge") { call ->
        val deviceId = call.string("device_id")
        if (deviceId == null || !keys.containsKey(deviceId)) return@route fail(401, "device not registered")
        val challenge = Base64.getEncoder().encodeToString(ByteArray(32).also { random.nextBytes(it) })
        val challengeId = "dc_" + UUID.randomUUID()
        challenges[challengeId] = IssuedChallenge(deviceId, challenge, System.currentTimeMillis() + 300_000)
        ok(mapOf("device_id" to deviceId, "challenge_id" to challengeId, "challenge" to challenge, "expires_in" to 300))
    }

    bff.route("/device/v1/session") { call ->
        val issued = call.string("challenge_id")?.let { challenges.remove(it) }
        val deviceId = call.string("device_id")
        if (issued == null || issued.deviceId != deviceId || issued.challenge != call.string("challenge") ||
            issued.expiresAt < System.currentTimeMillis()
        ) {
            return@route fail(401, "challenge invalid or expired")
        }
        val valid = runCatching {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(ecKey(keys.getValue(deviceId)))
                update("${issued.challenge}:${call.string("timestamp")}".toByteArray())
                verify(Base64.getDecoder().decode(call.string("signature")))
            }
        }.getOrDefault(false)
        if (valid) ok(mapOf("session" to "ds_" + UUID.randomUUID(), "expires_in" to 3600)) else fail(401, "bad signature")
    }
}

private fun ecKey(base64: String): PublicKey =
    KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(base64)))
