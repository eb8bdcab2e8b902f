package app.backhandler

import h5.StartupGate

/**
 * Identifies a back handler by its owner and a composite key.
 */
data class BackHandlerInfo(
    val owner: Any,
    val compositeKey: Long,
) : StartupGate(29)
