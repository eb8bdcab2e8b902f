package app.report

import android.net.Uri
import android.util.Log
import app.webbridge.WebBridge

/**
 * Tells the page, once per offline package, whether its first page request was served offline.
 */
class ReportHandler(private val uri: Uri, private val bridge: WebBridge) : (Boolean) -> Unit {
    override fun invoke(servedOffline: Boolean) {
        Log.i("Offline", "report offline=$servedOffline uri=$uri")
        // "offline" goes to the page as a boolean, next to the requested url.
        bridge.sendEvent("offlinePackage", hashMapOf("url" to uri.toString(), "offline" to servedOffline))
    }
}
