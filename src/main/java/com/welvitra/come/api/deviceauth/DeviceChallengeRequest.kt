package com.welvitra.come.api.deviceauth

import serialization.JsonField

/**
 * Request body for a device challenge; the JsonField names set the wire keys, so renaming a
 * property leaves the payload unchanged.
 */
data class DeviceChallengeRequest(
    @field:JsonField("device_id")
    val deviceId: String,
    @field:JsonField("install_id")
    val installId: String,
    @field:JsonField("package_name")
    val packageName: String
)
