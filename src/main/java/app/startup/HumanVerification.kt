/*
 * Startup gate for human verification; attempt names the round that the timeout guard checks.
 */
package app.startup

data class HumanVerification(
    val attempt: Int,
    val reason: String,
) : StartupGate(19)
