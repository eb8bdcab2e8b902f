/*
 * The app part of a risk payload, built by RiskCollector.
 */
package app.risk

data class RiskAppPayload(
    val packageName: String,
    val versionName: String?,
    val versionCode: Long?,
    val installSource: String?,
    val appSignatureSha256: List<String>,
)
