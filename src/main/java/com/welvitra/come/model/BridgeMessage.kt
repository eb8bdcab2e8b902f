package com.welvitra.come.model

/**
 * One JS-bridge message, sent as JSON both ways: type is "request", "response", "error" or "event";
 * a response or error points at its request through meta.replyTo.
 */
data class BridgeMessage(
    val id: String,
    val action: String,
    val type: String,
    val payload: Any? = null,
    val meta: BridgeMeta? = null,
)
