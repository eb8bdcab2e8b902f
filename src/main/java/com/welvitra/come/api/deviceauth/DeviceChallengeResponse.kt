package com.welvitra.come.api.deviceauth

import serialization.JsonField

/**
 * Only challenge and expiresIn lack defaults, so a response without them cannot be built; the two
 * ids may be absent.
 */
data class DeviceChallengeResponse(
    @field:JsonField("device_id")
    val deviceId: String? = null,
    @field:JsonField("challenge_id")
    val challengeId: String? = null,
    @field:JsonField("challenge")
    val challenge: String,
    @field:JsonField("expires_in")
    val expiresIn: Long
)
