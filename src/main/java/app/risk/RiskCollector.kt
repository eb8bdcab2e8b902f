/*
 * Gathers a device and environment snapshot and posts it to the BFF's risk collect endpoint.
 * detectSignals finds root, hook and emulator traces visible from Java; collectDeviceInfo reads
 * package, build and display data and hashes it, with those signals, through fingerprintOf;
 * collectPayload reshapes the result into the request model, and send posts it as JSON.
 * scheduleCollect chains collectPayload and send on the IO dispatcher and only logs the outcome.
 * The native part is always NativeDeviceInfo.UNAVAILABLE, so every NATIVE_KEYS and SUSPICIOUS_KEYS
 * lookup finds no fact.
 */
package app.risk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import app.session.BffProvider
import app.session.DeviceIdProvider
import app.session.ObjectApiResponseTypeA
import app.session.sendRequest
import com.welvitra.come.model.ApiResponse
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds DeviceInfo and its DeviceFingerprint on the device and sends them to the BFF as a
 * RiskCollectPayload.
 */
object RiskCollector {
    private const val TAG = "RiskCollector"
    /**
     * Each of these paths that exists adds its own su_binary root signal.
     */
    private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
    /**
     * Only whether this class can be found is tested; it is never used.
     */
    private const val HOOK_CLASS = "de.robv.android.xposed.XposedBridge"

    /** Collects and sends one payload off the main thread; a failure is logged and dropped. */
    fun scheduleCollect(context: Context, scope: CoroutineScope, scene: String, eventType: String) {
        // runCatching also catches a throw from collectPayload, such as a failed package lookup,
        // so both collection and sending failures end in the same warning log.
        scope.launch(Dispatchers.IO) {
            runCatching { send(collectPayload(context, scene, eventType)) }
                .onSuccess { Log.i(TAG, "risk collect $scene/$eventType answered code=${it.code}") }
                .onFailure { Log.w(TAG, "risk collect $scene/$eventType failed", it) }
        }
    }

    /**
     * Returns the BFF's parsed answer as it comes; unlike DeviceAuthManager's post, the answer
     * code is not checked here, and scheduleCollect only logs it.
     */
    fun send(payload: RiskCollectPayload): ApiResponse<Any> {
        val request = Request.Builder()
            .url(BffProvider.getBffUrl() + "/risk/v1/collect")
            .post(payload.toJson().toRequestBody(BffProvider.jsonMediaType))
            .build()
        return sendRequest(request, ObjectApiResponseTypeA())
    }

    fun collectPayload(
        context: Context,
        scene: String,
        eventType: String,
        subject: RiskSubject = RiskSubject(),
    ): RiskCollectPayload {
        // Signals are detected once, so the fingerprint and the environment payload are built from
        // the same list.
        val signals = detectSignals(System.currentTimeMillis())
        val info = collectDeviceInfo(context, signals)
        val fp = info.deviceFingerprint
        val native = info.nativeInfo
        // requestId is fresh for every payload; eventTime is the moment collection finished; the
        // three environment counts come from signalsFor on the category prefix of each
        // "category:type" entry.
        return RiskCollectPayload(
            requestId = UUID.randomUUID().toString(),
            scene = scene,
            eventType = eventType,
            eventTime = info.finishedAt,
            subject = subject,
            app = RiskAppPayload(
                info.packageName, info.versionName, info.versionCode, info.installerPackageName,
                info.appSignatureSha256,
            ),
            device = RiskDevicePayload(
                deviceInstanceId = info.deviceInstanceId,
                androidId = info.androidId,
                stableHash = fp.stableHash,
                environmentHash = fp.environmentHash,
                fullHash = fp.fullHash,
                brand = info.brand,
                manufacturer = info.manufacturer,
                model = info.model,
                device = info.device,
                product = info.product,
                hardware = info.hardware,
                osVersion = info.release,
                sdkInt = info.sdkInt,
                securityPatch = info.securityPatch,
                language = info.systemLanguage,
                timezone = info.timezone,
                screenWidth = info.screenWidthPixels,
                screenHeight = info.screenHeightPixels,
                devicePixelRatio = info.density,
                densityDpi = info.densityDpi,
                supportedAbis = info.supportedAbis,
                fingerprintComponents = fp.components,
            ),
            environment = RiskEnvironmentPayload(
                rootSignalCount = info.signalsFor("root").size,
                hookSignalCount = info.signalsFor("hook").size,
                emulatorSignalCount = info.signalsFor("emulator").size,
                signalTypes = fp.signalTypes,
                signals = signals,
            ),
            native = RiskNativePayload(
                native.libraryLoaded, native.facts.size, native.signals.size, native.errors, native.facts,
            ),
            extra = emptyMap(),
        )
    }

    /**
     * GET_SIGNATURES and getInstallerPackageName are deprecated APIs, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun collectDeviceInfo(context: Context, signals: List<EnvironmentSignal>): DeviceInfo {
        val collectedAt = System.currentTimeMillis()
        val pm = context.packageManager
        // GET_SIGNATURES fills pkg.signatures, each of which is hashed with SHA-256 into
        // appSignatureSha256; orEmpty turns a null array into an empty list.
        val pkg = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val metrics = context.resources.displayMetrics
        // abis feeds both the hardware map, joined with commas, and supportedAbis as a list.
        val abis = Build.SUPPORTED_ABIS.toList()
        val native = NativeDeviceInfo.UNAVAILABLE
        // These readings are the stable fingerprint components; the other Build fields go into
        // DeviceInfo only and change no hash. E.g. a 1080 by 2400 pixel display gives display.size
        // 1080x2400.
        val hardware = mapOf(
            "build.brand" to Build.BRAND,
            "build.manufacturer" to Build.MANUFACTURER,
            "build.model" to Build.MODEL,
            "build.device" to Build.DEVICE,
            "build.product" to Build.PRODUCT,
            "build.hardware" to Build.HARDWARE,
            "build.board" to Build.BOARD,
            "build.supportedAbis" to abis.joinToString(","),
            "display.size" to "${metrics.widthPixels}x${metrics.heightPixels}",
            "display.densityDpi" to metrics.densityDpi,
        )
        // collectedAt is read before the lookups and finishedAt after them, so the two bracket the
        // collection; the fingerprint's generatedAt is collectedAt. A failing installer lookup
        // leaves installerPackageName null instead of aborting.
        return DeviceInfo(
            packageName = context.packageName,
            versionName = pkg.versionName,
            versionCode = PackageInfoCompat.getLongVersionCode(pkg),
            installerPackageName = runCatching { pm.getInstallerPackageName(context.packageName) }.getOrNull(),
            appSignatureSha256 = pkg.signatures.orEmpty().map { sha256(it.toByteArray()) },
            deviceInstanceId = DeviceIdProvider.getDeviceIdentity(context).deviceId,
            androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
            sdkInt = Build.VERSION.SDK_INT,
            release = Build.VERSION.RELEASE.orEmpty(),
            securityPatch = Build.VERSION.SECURITY_PATCH.orEmpty(),
            systemLanguage = Locale.getDefault().toLanguageTag(),
            timezone = TimeZone.getDefault().id,
            brand = Build.BRAND,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            device = Build.DEVICE,
            product = Build.PRODUCT,
            hardware = Build.HARDWARE,
            fingerprint = Build.FINGERPRINT,
            board = Build.BOARD,
            bootloader = Build.BOOTLOADER,
            display = Build.DISPLAY,
            host = Build.HOST,
            id = Build.ID,
            tags = Build.TAGS.orEmpty(),
            type = Build.TYPE,
            user = Build.USER,
            radioVersion = Build.getRadioVersion(),
            buildTime = Build.TIME,
            supportedAbis = abis,
            screenWidthPixels = metrics.widthPixels,
            screenHeightPixels = metrics.heightPixels,
            density = metrics.density,
            densityDpi = metrics.densityDpi,
            deviceFingerprint = fingerprintOf(hardware, native.facts, signals, collectedAt),
            nativeInfo = native,
            environmentSignals = signals.map { "${it.category}:${it.type}" },
            collectedAt = collectedAt,
            finishedAt = System.currentTimeMillis(),
        )
    }

    /**
     * Stable components are the hardware readings and the NATIVE_KEYS facts; environment components
     * are the SUSPICIOUS_KEYS facts and the signals; the full set is both. Facts under other keys
     * are not hashed.
     */
    fun fingerprintOf(
        hardware: Map<String, Any?>,
        facts: Map<String, String>,
        signals: List<EnvironmentSignal>,
        generatedAt: Long,
    ): DeviceFingerprint {
        // TreeMaps keep their keys sorted, so components reach computeHash in key order whatever
        // the order of the input map.
        val stable = TreeMap<String, String>()
        hardware.forEach { (key, value) -> stable.putNormalized(key, value) }
        // Every NATIVE_KEYS key is passed even when facts lacks it, with a null value.
        NATIVE_KEYS.forEach { stable.putNormalized(it, facts[it]) }
        val environment = TreeMap<String, String>()
        SUSPICIOUS_KEYS.forEach { environment.putNormalized(it, facts[it]) }
        // Each signal becomes the key signal.<category>.<type> mapped to its source, e.g. an
        // su_binary finding gives signal.root.su_binary with file; two su paths produce the same
        // key.
        signals.forEach { environment.putNormalized("signal.${it.category}.${it.type}", it.source) }
        // Environment entries go in after the stable ones, so on a shared key the environment
        // value wins.
        val full = TreeMap(stable).apply { putAll(environment) }
        val fullHash = computeHash(full)
        // hash and fullHash carry the same value; signalTypes is the distinct types sorted, e.g.
        // two su_binary signals and one xposed give [su_binary, xposed].
        return DeviceFingerprint(
            hash = fullHash,
            stableHash = computeHash(stable),
            environmentHash = computeHash(environment),
            fullHash = fullHash,
            stableComponents = stable,
            environmentComponents = environment,
            components = full,
            signalTypes = signals.map { it.type }.distinct().sorted(),
            generatedAt = generatedAt,
        )
    }

    /** Root, hook and emulator findings that Java code can see without a native library. */
    fun detectSignals(now: Long): List<EnvironmentSignal> {
        val signals = mutableListOf<EnvironmentSignal>()
        SU_PATHS.filter { File(it).exists() }.forEach {
            signals += EnvironmentSignal("su_binary", "root", "file", mapOf("path" to it), now)
        }
        // test-keys in Build.TAGS marks a build signed with test keys; a null TAGS counts as
        // empty.
        if (Build.TAGS.orEmpty().contains("test-keys")) {
            signals += EnvironmentSignal("test_keys", "root", "build", mapOf("tags" to Build.TAGS), now)
        }
        // Class.forName throws when the class cannot be found, so success means the app's class
        // loader can reach the hook framework.
        if (runCatching { Class.forName(HOOK_CLASS) }.isSuccess) {
            signals += EnvironmentSignal("xposed", "hook", "class", mapOf("class" to HOOK_CLASS), now)
        }
        // Either condition alone adds one emulator_build signal: a fingerprint starting with
        // generic, or hardware named goldfish or ranchu.
        if (Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE in setOf("goldfish", "ranchu")) {
            signals += EnvironmentSignal(
                "emulator_build", "emulator", "build",
                mapOf("fingerprint" to Build.FINGERPRINT, "hardware" to Build.HARDWARE), now,
            )
        }
        return signals
    }

    /**
     * Lower-case hex with two digits per byte, so every result is 64 characters long.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
