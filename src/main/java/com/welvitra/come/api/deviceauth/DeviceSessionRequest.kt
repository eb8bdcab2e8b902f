package com.welvitra.come.api.deviceauth

import serialization.JsonField

/**
 * Session request: challengeId alone may be null, while challenge, timestamp and signature are
 * always required.
 */
data class DeviceSessionRequest(
    @field:JsonField("device_id")
    val deviceId: String,
    @field:JsonField("install_id")
    val installId: String,
    @field:JsonField("challenge_id")
    val challengeId: String? = null,
    @field:JsonField("challenge")
    val challenge: String,
    @field:JsonField("timestamp")
    val timestamp: Long,
    @field:JsonField("signature")
    val signature: String
)
