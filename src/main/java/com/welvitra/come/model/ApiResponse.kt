package com.welvitra.come.model

/** The BFF's answer envelope: code 0 is success, any other code is judged by the caller. */
data class ApiResponse<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
)
