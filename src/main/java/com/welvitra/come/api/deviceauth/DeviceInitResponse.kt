package com.welvitra.come.api.deviceauth

import serialization.JsonField

/**
 * Every field is nullable with a null default, so callers must handle a response that omits any of
 * them.
 */
data class DeviceInitResponse(
    @field:JsonField("device_id")
    val deviceId: String? = null,
    @field:JsonField("install_id")
    val installId: String? = null,
    @field:JsonField("status")
    val status: String? = null,
    @field:JsonField("verified")
    val verified: Boolean? = null
)
