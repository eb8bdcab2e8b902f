/*
 * Snapshot of app identity, OS build, hardware and display data taken in one collection run. It is
 * bundled with the device fingerprint, the native readings and a list of environment signal
 * strings. Signals of the form category:detail can be looked up by category through an index that
 * is built lazily.
 */
package app.risk

data class DeviceInfo(
    // App & identity
    val packageName: String,
    val versionName: String?,
    val versionCode: Long?,
    val installerPackageName: String?,
    val appSignatureSha256: List<String>,
    val deviceInstanceId: String,
    val androidId: String?,

    // Platform
    val sdkInt: Int,
    val release: String,
    val securityPatch: String,
    val systemLanguage: String,
    val timezone: String,

    // Hardware / identity
    val brand: String,
    val manufacturer: String,
    val model: String,
    val device: String,
    val product: String,
    val hardware: String,
    val fingerprint: String,
    val board: String,
    val bootloader: String,
    val display: String,
    val host: String,
    val id: String,
    val tags: String,
    val type: String,
    val user: String,
    val radioVersion: String?,
    val buildTime: Long,

    // CPU & display
    val supportedAbis: List<String>,
    val screenWidthPixels: Int,
    val screenHeightPixels: Int,
    val density: Float,
    val densityDpi: Int,

    // Signals
    val deviceFingerprint: DeviceFingerprint,
    val nativeInfo: NativeDeviceInfo,
    val environmentSignals: List<String>,
    val collectedAt: Long,
    val finishedAt: Long,
) {
    /** Environment signals grouped by their category prefix, computed once. */
    val signalsByCategory: Lazy<Map<String, List<String>>> = lazy {
        // Signals with no colon, or a colon first, are dropped; for "root:su" the category is
        // "root" and the stored entry is the whole string.
        environmentSignals
            .mapNotNull { signal ->
                val prefixEnd = signal.indexOf(':')
                if (prefixEnd <= 0) null else signal.substring(0, prefixEnd) to signal
            }
            .groupBy({ it.first }, { it.second })
    }.also { lazy { environmentSignals } }

    /**
     * An unknown category gives an empty list; the first call builds the index.
     */
    fun signalsFor(category: String): List<String> =
        signalsByCategory.value[category] ?: emptyList()
}
