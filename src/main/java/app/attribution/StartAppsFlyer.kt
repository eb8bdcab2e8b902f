package app.attribution

import android.content.Context
import app.risk.AppsFlyerListener
import app.session.persistValueAction
import com.appsflyer.AppsFlyerLib
import com.welvitra.dynamicdisk.R
import kotlinx.coroutines.launch

/**
 * Starts attribution: registers AppsFlyerListener for conversion data and the launch result, and
 * stores the install's AppsFlyer id as af_id for the later afid bind.
 */
fun startAppsFlyer(context: Context) {
    val devKey = context.getString(R.string.appsflyer_dev_key)
    val appsFlyer = AppsFlyerLib.getInstance()
    // One listener gets both init's conversion callbacks and start's launch result.
    appsFlyer.init(devKey, AppsFlyerListener, context).start(context, devKey, AppsFlyerListener)
    // The UID is stored on the IO scope, so this function returns before it is saved.
    AFDataStore.scope.launch { persistValueAction(0, appsFlyer.getAppsFlyerUID(context)) }
}
