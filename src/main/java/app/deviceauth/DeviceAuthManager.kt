/*
 * Runs a three-step device authentication against the BFF: warmup loads or creates an EC key pair,
 * sends its public half with the device and install ids to init, fetches a challenge, signs that
 * challenge joined with the current time and posts the signature to session. Every call goes
 * through post, which throws on a non-zero answer code, so any failing step lands in warmup's
 * catch, which logs the reason and returns false. scheduleWarmup only stops a second run from
 * starting while one is active.
 */
package app.deviceauth

import android.app.Application
import android.content.Context
import android.util.Base64
import android.util.Log
import app.session.BffProvider
import app.session.DeviceIdProvider
import app.session.ObjectApiResponseTypeB
import app.session.sendRequest
import app.storage.AppStores
import app.webbridge.TraceLogger
import com.google.gson.reflect.TypeToken
import com.welvitra.come.api.deviceauth.DeviceChallengeRequest
import com.welvitra.come.api.deviceauth.DeviceChallengeResponse
import com.welvitra.come.api.deviceauth.DeviceInitRequest
import com.welvitra.come.api.deviceauth.DeviceInitResponse
import com.welvitra.come.api.deviceauth.DeviceSessionRequest
import com.welvitra.come.model.ApiResponse
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Device authentication: the device registers the public half of its own key pair (init), asks
 * for a challenge and answers it with a signature, which opens a signed session at the BFF.
 */
object DeviceAuthManager {
    private const val TAG = "DeviceAuthManager"
    /**
     * The key pair lives in the secure store as Base64 DER text; the install id lives in the plain
     * store.
     */
    private const val PRIVATE_KEY = "device_auth_private_key"
    private const val PUBLIC_KEY = "device_auth_public_key"
    private const val INSTALL_ID = "device_auth_install_id"

    /**
     * The last launched warmup, read and replaced only under the object's lock in scheduleWarmup.
     */
    private var warmup: Job? = null

    /** Runs one warmup in [scope], off the main thread, unless one is still running. */
    @Synchronized
    fun scheduleWarmup(application: Application, scope: CoroutineScope) {
        // A finished or cancelled job does not block, so a later call starts a fresh warmup.
        if (warmup?.isActive == true) return
        warmup = scope.launch(Dispatchers.IO) { warmup(application) }
    }

    /** init -> challenge -> signed session; true when the BFF grants the session. */
    suspend fun warmup(context: Context): Boolean = try {
        val keys = keyPair()
        val deviceId = DeviceIdProvider.getDeviceIdentity(context).deviceId
        // The install id is made on first use and reused after that, so init, challenge and
        // session of every later run name the same install.
        val installId = AppStores.store.get(INSTALL_ID, null)
            ?: UUID.randomUUID().toString().also { AppStores.store.put(INSTALL_ID, it) }
        val packageName = context.packageName
        val appVersion = context.packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        // The init answer's data is unused; only its code matters, since post throws when the code
        // is not 0.
        post(
            "/device/v1/init",
            DeviceInitRequest(deviceId, installId, appVersion, "android", packageName, publicKey),
            object : TypeToken<ApiResponse<DeviceInitResponse>>() {},
        )
        // A null data field counts as failure even with code 0, because the signature needs the
        // challenge text.
        val challenge = post(
            "/device/v1/challenge",
            DeviceChallengeRequest(deviceId, installId, packageName),
            object : TypeToken<ApiResponse<DeviceChallengeResponse>>() {},
        ) ?: error("challenge: no data")
        val timestamp = System.currentTimeMillis()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            // The signed text is the challenge, a colon and the millisecond timestamp, e.g.
            // challenge abc at time 12345 gives abc:12345; the same timestamp goes into the
            // session request so the BFF can rebuild that text.
            update("${challenge.challenge}:$timestamp".toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        post(
            "/device/v1/session",
            DeviceSessionRequest(deviceId, installId, challenge.challengeId, challenge.challenge, timestamp, signature),
            ObjectApiResponseTypeB(),
        )
        TraceLogger.log("device_auth_session_ready")
        true
    } catch (e: Exception) {
        // Cancellation is rethrown, so a cancelled scope stops the coroutine instead of being
        // logged as a failed authentication.
        if (e is CancellationException) throw e
        Log.w(TAG, "device auth failed", e)
        TraceLogger.log("device_auth_failed", JSONObject().put("reason", e.message.orEmpty()))
        false
    }

    /** Posts [body] and returns the answer's data; a failed answer throws with the BFF's message. */
    private fun <T> post(path: String, body: Any, type: TypeToken<ApiResponse<T>>): T? {
        val request = Request.Builder()
            .url(BffProvider.getBffUrl() + path)
            .post(BffProvider.gson.toJson(body).toRequestBody(BffProvider.jsonMediaType))
            .build()
        val response = sendRequest(request, type)
        // check throws IllegalStateException carrying the path, code and message, which warmup
        // records as the failure reason.
        check(response.code == 0) { "$path: ${response.code} ${response.msg}" }
        return response.data
    }

    /** The device's EC P-256 key pair, made once and kept in the secure store. */
    private suspend fun keyPair(): KeyPair {
        val factory = KeyFactory.getInstance("EC")
        val private = AppStores.secureStore.get(PRIVATE_KEY, null)
        val public = AppStores.secureStore.get(PUBLIC_KEY, null)
        // Both halves must be stored; if either one is missing, a new pair is generated and
        // replaces both.
        if (private != null && public != null) {
            return KeyPair(
                factory.generatePublic(X509EncodedKeySpec(Base64.decode(public, Base64.NO_WRAP))),
                factory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(private, Base64.NO_WRAP))),
            )
        }
        // secp256r1 is the P-256 curve; SHA256withECDSA in warmup signs with this private key.
        val generator = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        return generator.generateKeyPair().also {
            AppStores.secureStore.put(PRIVATE_KEY, Base64.encodeToString(it.private.encoded, Base64.NO_WRAP))
            AppStores.secureStore.put(PUBLIC_KEY, Base64.encodeToString(it.public.encoded, Base64.NO_WRAP))
        }
    }
}
