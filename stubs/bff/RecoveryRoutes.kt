/*
 * Part of the BFF stand-in (see BffStandIn.kt): the backup web domains the domain switch moves to.
 * /hall/domain/v1/backup-domains answers the configured list without the domain the app reports as
 * failed; the start command and tests set [backupDomains].
 */
package bff

/** The backup domains (host[:port]) the stand-in offers, in the order the app should try them. */
@Volatile
var backupDomains: List<String> = listOf("127.0.0.1:8082", "127.0.0.1:8083")

fun recoveryRoutes(bff: BffStandIn) {
    bff.route("/hall/domain/v1/backup-domains") { call ->
        if (call.string("appId").isNullOrBlank()) {
            fail(400, "appId required")
        } else {
            ok(mapOf("domains" to backupDomains.filter { it != call.string("failedDomain") }))
        }
    }
}
