/*
 * Exit-intercept settings. The no-argument form is disabled, with an empty reason and no expiry.
 */
package app.webview

data class ExitInterceptConfig(
    val enabled: Boolean,
    val reason: String,
    val expiresAtElapsedMs: Long?,
) {
    constructor() : this(false, "", null)
}
