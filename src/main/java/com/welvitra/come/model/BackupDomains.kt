package com.welvitra.come.model

/** Fallback web domains the BFF offers for domain switching. */
data class BackupDomains(
    val domains: List<String> = emptyList(),
)
