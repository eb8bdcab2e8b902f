package app.risk

/** The outcome of one Turnstile round: a token on success, else an error code and message. */
data class HumanVerificationResult(
    val token: String?,
    val challengeId: String?,
    val requestId: String?,
    val bizType: String,
    val sceneId: String?,
    val action: String,
    val displayId: String?,
    val startedAt: Long,
    val finishedAt: Long,
    val isSuccess: Boolean,
    val errorCode: String?,
    val errorMessage: String?,
    val extra: Map<String, String>?,
)
