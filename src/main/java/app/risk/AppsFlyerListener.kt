/*
 * Receives AppsFlyer SDK callbacks for conversion data, app-open attribution and the launch
 * request. When the conversion data arrives as a non-null map, it is stored in AFDataStore and
 * serialized with AFDataStore.json. Two jobs then start on AFDataStore.scope: one persists the map
 * with its JSON, the other binds the AppsFlyer id and ad id through UserApi.bindAfid. Every other
 * callback only logs.
 */
package app.risk

import android.util.Log

import app.attribution.AFDataStore
import app.session.DeviceIdProvider
import app.session.UserApi

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.attribution.AppsFlyerRequestListener

import kotlinx.coroutines.launch

object AppsFlyerListener:AppsFlyerConversionListener, AppsFlyerRequestListener {
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any?>?) {
        if(conversionData!=null){
            val afStatus=conversionData?.get("af_status")
            val mediaSource=conversionData?.get("media_source")

            // Set before serialization, so the in-memory value is stored even when the JSON step
            // fails.
            AFDataStore.conversionData = conversionData

            // A serialization failure is logged and gives null; this skips persistence but not the
            // bind call below.
            val currentJson = runCatching {
                AFDataStore.json.toJson(conversionData)
            }.onFailure { e ->
                Log.w("AFDataStore", "Failed to serialize AppsFlyer conversion data", e)
            }.getOrNull()

            if (currentJson != null) {
                AFDataStore.scope.launch { AFDataStore.persist(conversionData, currentJson) }
            }
            // With the conversion data known, the install's AppsFlyer id and the ad id are bound.
            AFDataStore.scope.launch { UserApi.bindAfid(DeviceIdProvider.getAfId(), DeviceIdProvider.adId.orEmpty()) }

            Log.d("AppsFlyer", "af status: $afStatus, source: $mediaSource")
        }
        // Runs on every call, including a null map, which skips all the work above.
        Log.d("AppsFlyer", "success: $conversionData")
    }

    override fun onConversionDataFail(error: String?) {
        Log.d("AppsFlyer", "get failed: $error")
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        Log.d("AppsFlyer", "openAttr: $attributionData")
    }

    override fun onAttributionFailure(error: String?) {
        Log.d("AppsFlyer", "openAttrFail: $error")
    }

    override fun onError(code: Int, errorDesc: String) {
        Log.d("AppsFlyer", "Launch failed: $errorDesc")
    }

    override fun onSuccess() {
        Log.d("AppsFlyer", "Launch sent successfully")
    }
}
