/*
 * Holds a versioned device fingerprint: separate hashes over the stable components, the
 * environment components and the full set. Beside them it keeps the normalized component maps, the
 * signal types and the generation time.
 */
package app.risk

/**
 * Device environment fingerprint with its SHA-256 hashes and normalized components.
 */
data class DeviceFingerprint(
    val version: Int = 1,
    val algorithm: String = "SHA-256",
    val hash: String,
    val stableHash: String,
    val environmentHash: String,
    val fullHash: String,
    val stableComponents: Map<String, String>,
    val environmentComponents: Map<String, String>,
    val components: Map<String, String>,
    val signalTypes: List<String>,
    val generatedAt: Long,
) {
    companion object {
        /**
         * A fingerprint with blank hashes, empty maps, no signal types and generatedAt 0, keeping
         * the default version and algorithm.
         */
        val EMPTY = DeviceFingerprint(
            hash = "",
            stableHash = "",
            environmentHash = "",
            fullHash = "",
            stableComponents = emptyMap(),
            environmentComponents = emptyMap(),
            components = emptyMap(),
            signalTypes = emptyList(),
            generatedAt = 0L,
        )
    }
}
