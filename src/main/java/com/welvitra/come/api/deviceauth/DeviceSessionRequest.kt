/*
 * Gson-mapped request that pairs device and install ids with a challenge, a timestamp and a
 * signature string; challenge_id is its only optional field.
 */
package com.welvitra.come.api.deviceauth

import com.google.gson.annotations.SerializedName

data class DeviceSessionRequest(
    @field:SerializedName("device_id")
    val deviceId: String,
    @field:SerializedName("install_id")
    val installId: String,
    @field:SerializedName("challenge_id")
    val challengeId: String? = null,
    @field:SerializedName("challenge")
    val challenge: String,
    @field:SerializedName("timestamp")
    val timestamp: Long,
    @field:SerializedName("signature")
    val signature: String
)
