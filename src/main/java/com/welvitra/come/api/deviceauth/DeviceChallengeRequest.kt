package com.welvitra.come.api.deviceauth

import com.google.gson.annotations.SerializedName

/**
 * Request body for a device challenge; the SerializedName names set the wire keys, so renaming a
 * property leaves the payload unchanged.
 */
data class DeviceChallengeRequest(
    @field:SerializedName("device_id")
    val deviceId: String,
    @field:SerializedName("install_id")
    val installId: String,
    @field:SerializedName("package_name")
    val packageName: String
)
