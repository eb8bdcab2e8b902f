/*
 * Every field defaults to null, so RiskSubject() is an empty subject.
 */
package app.risk

data class RiskSubject(
    val userId: String? = null,
    val accountId: String? = null,
    val sessionId: String? = null,
    val inviteUserId: String? = null
)
