/*
 * Gson-mapped reply that carries a challenge string and an expires_in value; device_id and
 * challenge_id are optional, and the annotated names fix the JSON keys.
 */
package com.welvitra.come.api.deviceauth

import com.google.gson.annotations.SerializedName

data class DeviceChallengeResponse(
    @field:SerializedName("device_id")
    val deviceId: String? = null,
    @field:SerializedName("challenge_id")
    val challengeId: String? = null,
    @field:SerializedName("challenge")
    val challenge: String,
    @field:SerializedName("expires_in")
    val expiresIn: Long
)
