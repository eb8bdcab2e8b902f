package app.url

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.splash.SupportButtonContent
import app.util.ValueConverter

/**
 * A community platform of the error screen's links: the word under its icon and the colour of the
 * icon's placeholder (ARGB).
 */
class UrlNormalizer(val label: String, val color: Long) {
    companion object {
        /**
         * Colours are ARGB; the leading 0xFF is full opacity.
         */
        @JvmField
        val WHATSAPP = UrlNormalizer("WhatsApp", 0xFF25D366)

        @JvmField
        val TELEGRAM = UrlNormalizer("Telegram", 0xFF229ED9)

        /**
         * Opens [url] in an app that views it. WhatsApp links go to the WhatsApp app, or to any
         * other viewer when it is not installed.
         */
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            val uri = Uri.parse(url)
            // NEW_TASK lets a non-activity context start the viewer.
            val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A relative or malformed URL has no host, and so skips the WhatsApp check.
            val host = uri.host.orEmpty()
            // endsWith also matches subdomains, such as web.whatsapp.com.
            if (host == "wa.me" || host.endsWith("whatsapp.com")) ValueConverter.SET_WHATSAPP_PACKAGE(intent)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Without WhatsApp any viewer opens the link; with none, the tap only logs.
                runCatching { context.startActivity(intent.setPackage(null)) }
                    .onFailure { Log.w("UrlNormalizer", "no app opens $url", it) }
            }
        }

        /** A Retry button that runs [action]. */
        @JvmStatic
        @Composable
        fun renderAction(action: () -> Unit) {
            Button(onClick = action, content = SupportButtonContent.retryButton)
        }

        /** The Retry label as a text link that runs [action]. */
        @JvmStatic
        @Composable
        fun renderActionLabel(action: () -> Unit) {
            // The padding comes after clickable, so the 8dp is part of the tap area.
            Text("Retry", Modifier.clickable { action() }.padding(8.dp))
        }
    }
}
