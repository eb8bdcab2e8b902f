package app.startup

import h5.StartupGate

/**
 * reason records why the startup gate was opened.
 */
data class Ready(
    val reason: String,
) : StartupGate(19)
