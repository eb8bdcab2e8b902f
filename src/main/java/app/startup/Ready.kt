/*
 * Startup gate that lets the page load, with the reason it was released.
 */
package app.startup

data class Ready(
    val reason: String,
) : StartupGate(19)
