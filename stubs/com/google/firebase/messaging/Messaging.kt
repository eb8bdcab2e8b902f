// Stand-in for Firebase Messaging (not served): no push service is reachable here, but registration
// gives each install a token, made at the first request and kept in the stand-in's own preferences;
// ImageDownload = the notification image download (package-private there).
package com.google.firebase.messaging

import android.app.AppGlobals
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL
import java.util.UUID

class FirebaseMessaging {
    /** The install's token, fetched synchronously. */
    fun a(): String {
        val prefs = AppGlobals.getInitialApplication().getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
    }

    companion object {
        /** Shared token store; the stand-in keeps its token in its preferences instead. */
        @JvmField
        var store: Any? = null
    }
}

/**
 * This download has no size limit, unlike Firebase Messaging, which refuses images larger than 1
 * MiB.
 */
class ImageDownload(private val url: URL) {
    /** Downloads and decodes the image. */
    fun blockingDownload(): Bitmap = url.openStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("Failed to decode image from $url")
}
