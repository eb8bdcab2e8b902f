package app.risk

/**
 * A human verification the BFF asks for (guest login code 1001): the ids that the result and the
 * retried request carry back.
 */
data class HumanVerificationChallenge(
    val challengeId: String? = null,
    val requestId: String? = null,
    val extra: Map<String, String>? = null,
)
