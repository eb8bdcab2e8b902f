/*
 * Stand-in for the AppsFlyer attribution SDK (not served by any registry; an ad-attribution service is
 * not rebuilt). It keeps the listeners the app registers, gives the install a persistent AppsFlyer id
 * and logs in-app events. No attribution server exists here, so a start reports that no launch was sent
 * and that no conversion data came; conversion data reaches the app only when a caller hands it to the
 * registered listener itself.
 */
package com.appsflyer

import android.content.Context
import android.util.Log
import com.appsflyer.attribution.AppsFlyerRequestListener
import java.util.UUID

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any?>?)

    fun onConversionDataFail(error: String?)

    fun onAppOpenAttribution(attributionData: MutableMap<String, String>?)

    fun onAttributionFailure(error: String?)
}

class AppsFlyerLib private constructor() {
    private var conversionListener: AppsFlyerConversionListener? = null
    private var devKey: String? = null

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        conversionListener = listener
        return this
    }

    fun start(context: Context, devKey: String, listener: AppsFlyerRequestListener?) {
        this.devKey = devKey
        val reason = "no attribution server in this build"
        listener?.onError(-1, reason)
        conversionListener?.onConversionDataFail(reason)
    }

    /** One id per install, kept in the stand-in's own preferences. */
    fun getAppsFlyerUID(context: Context): String {
        val prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("uid", null) ?: "${System.currentTimeMillis()}-${UUID.randomUUID()}".also {
            prefs.edit().putString("uid", it).apply()
        }
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any?>?) {
        Log.i("AppsFlyer", "event $eventName $eventValues")
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
