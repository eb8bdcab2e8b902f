package com.welvitra.come.model

/**
 * Guest login result: the user id, the login status (0 new guest, 1 returning) and the access
 * token. When the BFF asks for human verification (code 1001) only the challenge fields are set.
 */
data class GuestLoginResponse(
    val uid: String = "",
    val loginStatus: Int = 0,
    val accessToken: String = "",
    val challengeId: String? = null,
    val requestId: String? = null,
    val extra: Map<String, String>? = null,
)
