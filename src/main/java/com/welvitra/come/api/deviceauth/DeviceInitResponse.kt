/*
 * Gson-mapped reply whose fields are all nullable, so a missing key reads as null; verified being
 * Boolean? keeps an absent flag distinct from false.
 */
package com.welvitra.come.api.deviceauth

import com.google.gson.annotations.SerializedName

data class DeviceInitResponse(
    @field:SerializedName("device_id")
    val deviceId: String? = null,
    @field:SerializedName("install_id")
    val installId: String? = null,
    @field:SerializedName("status")
    val status: String? = null,
    @field:SerializedName("verified")
    val verified: Boolean? = null
)
