/*
 * Device identity, build and display values for the device section of the risk JSON; data-class
 * equality covers every field, including the list and the map.
 */
package app.risk

data class RiskDevicePayload(
    val deviceInstanceId: String,
    val androidId: String?,
    val stableHash: String,
    val environmentHash: String,
    val fullHash: String,
    val brand: String,
    val manufacturer: String,
    val model: String,
    val device: String,
    val product: String,
    val hardware: String,
    val osVersion: String,
    val sdkInt: Int,
    val securityPatch: String,
    val language: String,
    val timezone: String,
    val screenWidth: Int,
    val screenHeight: Int,
    val devicePixelRatio: Float,
    val densityDpi: Int,
    val supportedAbis: List<String>,
    val fingerprintComponents: Map<String, String>
)
