/*
 * Holds one risk-collection event and serializes it as a nested JSON string. Request fields sit at
 * the top level, and the subject, app, device, environment and native sections each go under their
 * own key. toJson builds each section as its own JSONObject and attaches it to the root in a fixed
 * order. It then writes web, payment and human_verification through putNullable with null, and
 * writes extra as an object. equals, hashCode and toString are written by hand, and the last two
 * treat web, payment and humanVerification as null fields.
 */
package app.risk

import app.json.putNullable
import app.json.toJsonArray
import app.json.toJsonObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * A plain class, so the structural equality below comes only from the overrides, not from a data
 * class.
 */
class RiskCollectPayload(
    val requestId: String,
    val scene: String,
    val eventType: String,
    val eventTime: Long,
    val subject: RiskSubject,
    val app: RiskAppPayload,
    val device: RiskDevicePayload,
    val environment: RiskEnvironmentPayload,
    val native: RiskNativePayload,
    val extra: Map<String, String>
) {
    /**
     * Each nested value is built fully before root.put, and the chained put calls return the same
     * object, so key order follows call order.
     */
    fun toJson(): String {
        val root = JSONObject()
            .put("request_id", requestId)
            .put("scene", scene)
            .put("event_type", eventType)
            .put("event_time", eventTime)

        val subjectJson = JSONObject().apply {
            putNullable(this, "user_id", subject.userId)
            putNullable(this, "account_id", subject.accountId)
            putNullable(this, "session_id", subject.sessionId)
            // Written with null regardless of subject.inviteUserId.
            putNullable(this, "invite_user_id", null)
        }
        root.put("subject", subjectJson)

        val appJson = JSONObject()
            .put("package_name", app.packageName)
            .apply {
                putNullable(this, "version_name", app.versionName)
                putNullable(this, "version_code", app.versionCode)
                putNullable(this, "install_source", app.installSource)
            }
            .put("app_signature_sha256", toJsonArray(app.appSignatureSha256))
            .apply { putNullable(this, "play_integrity_token", null) }
        root.put("app", appJson)

        val deviceJson = JSONObject()
            .put("device_instance_id", device.deviceInstanceId)
            .apply { putNullable(this, "android_id", device.androidId) }
            .put("stable_hash", device.stableHash)
            .put("environment_hash", device.environmentHash)
            .put("full_hash", device.fullHash)
            .put("brand", device.brand)
            .put("manufacturer", device.manufacturer)
            .put("model", device.model)
            .put("device", device.device)
            .put("product", device.product)
            .put("hardware", device.hardware)
            .put("os_version", device.osVersion)
            .put("sdk_int", device.sdkInt)
            .put("security_patch", device.securityPatch)
            .put("language", device.language)
            .put("timezone", device.timezone)
            .put("screen_width", device.screenWidth)
            .put("screen_height", device.screenHeight)
            .put("device_pixel_ratio", device.devicePixelRatio)
            .put("density_dpi", device.densityDpi)
            .put("supported_abis", toJsonArray(device.supportedAbis))
            .put("fingerprint_components", toJsonObject(device.fingerprintComponents))
        root.put("device", deviceJson)

        val envJson = JSONObject()
            .put("root_signal_count", environment.rootSignalCount)
            .put("hook_signal_count", environment.hookSignalCount)
            .put("emulator_signal_count", environment.emulatorSignalCount)
            .put("signal_types", toJsonArray(environment.signalTypes))
            .put("signals", JSONArray().apply {
                // Signals keep list order, and each becomes an object with five keys; an empty
                // list gives an empty array.
                environment.signals.forEach { signal ->
                    put(
                        JSONObject()
                            .put("type", signal.type)
                            .put("category", signal.category)
                            .put("source", signal.source)
                            .put("evidence", toJsonObject(signal.evidence))
                            .put("timestamp", signal.timestamp)
                    )
                }
            })
        root.put("environment", envJson)

        val nativeJson = JSONObject()
            .put("library_loaded", native.libraryLoaded)
            .put("fact_count", native.factCount)
            .put("signal_count", native.signalCount)
            .put("errors", toJsonArray(native.errors))
            .put("facts", toJsonObject(native.facts))
        root.put("native", nativeJson)

        // These three keys are passed null on every call, whatever the payload holds.
        putNullable(root, "web", null)
        putNullable(root, "payment", null)
        putNullable(root, "human_verification", null)
        root.put("extra", toJsonObject(extra))
        // Serialized without indentation.
        return root.toString()
    }

    /**
     * Compares the ten stored fields in declaration order and stops at the first mismatch; each
     * comparison uses that field type's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RiskCollectPayload) return false

        if (requestId != other.requestId) return false
        if (scene != other.scene) return false
        if (eventType != other.eventType) return false
        if (eventTime != other.eventTime) return false
        if (subject != other.subject) return false
        if (app != other.app) return false
        if (device != other.device) return false
        if (environment != other.environment) return false
        if (native != other.native) return false
        if (extra != other.extra) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier fold starting from requestId; Long.hashCode folds eventTime's
        // high and low halves.
        var result = requestId.hashCode()
        result = 31 * result + scene.hashCode()
        result = 31 * result + eventType.hashCode()
        result = 31 * result + eventTime.hashCode()
        result = 31 * result + subject.hashCode()
        result = 31 * result + app.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + environment.hashCode()
        // After native, web and payment each add one factor of 31 with 0, and extra a third:
        // 31*(31*(31*r+0)+0)+e equals 31*31*31*r+e. The final 31* is humanVerification's zero
        // term.
        result = 31 * result + native.hashCode()
        // web and payment are always null and add 0
        result = 31 * 31 * 31 * result + extra.hashCode()
        // humanVerification is always null and adds 0
        return 31 * result
    }

    /**
     * Lists the same fields in the same order as hashCode, with the three fixed fields shown as
     * null.
     */
    override fun toString(): String {
        return "RiskCollectPayload(requestId=$requestId, scene=$scene, eventType=$eventType, " +
                "eventTime=$eventTime, subject=$subject, app=$app, device=$device, " +
                "environment=$environment, native=$native, web=null, payment=null, " +
                "extra=$extra, humanVerification=null)"
    }
}
