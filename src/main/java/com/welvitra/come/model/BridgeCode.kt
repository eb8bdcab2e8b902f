package com.welvitra.come.model

/**
 * Codes put in the payload of a bridge "error" message ({"code", "message"}).
 */
enum class BridgeCode(val code: Int) {
    // No handler is registered for the request's action.
    INVALID_ACTION(404),

    // The other side sent no reply in time.
    TIMEOUT(408),
}
