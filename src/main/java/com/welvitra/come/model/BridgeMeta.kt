package com.welvitra.come.model

/**
 * Message metadata: native messages carry timestamp and source; replies carry replyTo.
 */
data class BridgeMeta(
    val timestamp: Long? = null,
    val source: String? = null,
    val replyTo: String? = null,
)
