/*
 * Stand-in for the AppsFlyer SDK (not served by any registry): the launch-request listener the app
 * implements.
 */
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()

    fun onError(code: Int, errorDesc: String)
}
