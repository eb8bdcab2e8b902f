package com.welvitra.come.api.deviceauth

import serialization.JsonField

/**
 * Registration body sent with the device's public key; every field is required and non-null, so
 * each must be known before sending.
 */
data class DeviceInitRequest(
    @field:JsonField("device_id")
    val deviceId: String,
    @field:JsonField("install_id")
    val installId: String,
    @field:JsonField("app_version")
    val appVersion: String,
    @field:JsonField("platform")
    val platform: String,
    @field:JsonField("package_name")
    val packageName: String,
    @field:JsonField("public_key")
    val publicKey: String
)
