/*
 * Gson-mapped request body that sends device and install ids, app version, platform, package name
 * and a public key string, all required and keyed by the annotated names.
 */
package com.welvitra.come.api.deviceauth

import com.google.gson.annotations.SerializedName

data class DeviceInitRequest(
    @field:SerializedName("device_id")
    val deviceId: String,
    @field:SerializedName("install_id")
    val installId: String,
    @field:SerializedName("app_version")
    val appVersion: String,
    @field:SerializedName("platform")
    val platform: String,
    @field:SerializedName("package_name")
    val packageName: String,
    @field:SerializedName("public_key")
    val publicKey: String
)
