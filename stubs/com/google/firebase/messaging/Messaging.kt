// Stand-in for Firebase Messaging (not served): no push service is reachable here, so asking for a
// token fails as an unavailable service does; q_2 = the notification image download.
package com.google.firebase.messaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL

class FirebaseMessaging {
    /** The token, fetched synchronously. */
    fun a(): String = throw IOException("SERVICE_NOT_AVAILABLE")

    companion object {
        /** Shared token store; none without the service. */
        @JvmField
        var k: Any? = null
    }
}

class q_2(private val url: URL) {
    /** Downloads and decodes the image. */
    fun a(): Bitmap = url.openStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("Failed to decode image from $url")
}
