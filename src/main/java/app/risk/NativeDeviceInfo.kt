package app.risk

/**
 * Facts, signals and errors of the native device collector, keyed as in NATIVE_KEYS and
 * SUSPICIOUS_KEYS. No native library ships with this app, so [UNAVAILABLE] holds no facts and one
 * error that says so.
 */
data class NativeDeviceInfo(
    val libraryLoaded: Boolean,
    val facts: Map<String, String>,
    val signals: List<String>,
    val errors: List<String>,
) {
    companion object {
        /**
         * A single shared instance. Its libraryLoaded false and zero facts and signals reach
         * RiskNativePayload unchanged.
         */
        val UNAVAILABLE = NativeDeviceInfo(
            libraryLoaded = false,
            facts = emptyMap(),
            signals = emptyList(),
            errors = listOf("native_library_not_shipped"),
        )
    }
}
