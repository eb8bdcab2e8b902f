/*
 * Stand-in for the AppsFlyer attribution SDK (not served by any registry; an ad-attribution service is
 * not rebuilt). It keeps the listeners the app registers, gives the install a persistent AppsFlyer id
 * and logs in-app events. No attribution server exists here, so a start answers as for an install that
 * no campaign brought: a second later, on the main thread, it reports the launch as sent and delivers
 * organic conversion data (af_status "Organic", is_first_launch true until the install has its id).
 */
package com.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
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
        val data = mutableMapOf<String, Any?>("af_status" to "Organic", "is_first_launch" to !prefs(context).contains("uid"))
        getAppsFlyerUID(context)
        Handler(Looper.getMainLooper()).postDelayed({
            listener?.onSuccess()
            conversionListener?.onConversionDataSuccess(data)
        }, 1000)
    }

    /** One id per install, kept in the stand-in's own preferences. */
    fun getAppsFlyerUID(context: Context): String {
        val prefs = prefs(context)
        return prefs.getString("uid", null) ?: "${System.currentTimeMillis()}-${UUID.randomUUID()}".also {
            prefs.edit().putString("uid", it).apply()
        }
    }

    private fun prefs(context: Context) = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE)

    /**
     * This only writes the event to the log, while the AppsFlyer SDK sends it to its servers.
     */
    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any?>?) {
        Log.i("AppsFlyer", "event $eventName $eventValues")
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
