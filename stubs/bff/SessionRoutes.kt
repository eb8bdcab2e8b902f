/*
 * Part of the BFF stand-in (see BffStandIn.kt): the session paths the app's UserApi posts to.
 */
package bff

/** The session paths: guest login, the user binds, attribution uploads and resource upgrade. */
fun sessionRoutes(bff: BffStandIn) {
    fun need(call: BffCall, vararg names: String, answer: () -> Any): Any =
        names.firstOrNull { call.string(it).isNullOrBlank() }?.let { fail(400, "$it required") } ?: answer()

    bff.route("/user/v1/user/guest/login") { bff.guestLogin(it) }
    bff.route("/user/v1/user/afid/bind") { need(it, "afid", "appId") { ok() } }
    bff.route("/user/v1/user/fcmToken/bind") { need(it, "fcmToken", "appId") { ok() } }
    bff.route("/user/attribution/v1/confirm-user-fb") { need(it, "fbKey") { ok() } }
    bff.route("/user/attribution/v1/legacy-user-fb") {
        if (it.body.size() == 0) fail(400, "attribution params required") else ok()
    }
    bff.route("/user/seo/v1/app/attribution/upload") {
        val params = it.body.get("params")
        if (params == null || !params.isJsonObject || params.asJsonObject.size() == 0) {
            fail(400, "params required")
        } else {
            ok()
        }
    }
    bff.route("/hall/resource/v1/resource-upgrade") { need(it, "resource_version", "resource_type") { ok() } }
}
