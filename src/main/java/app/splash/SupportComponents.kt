/*
 * Draws one community link as a tappable column: the platform icon from JsonHelper.renderIcon at
 * 36dp, above the platform's label in the given tint. A tap anywhere in the column opens the
 * item's URL through UrlNormalizer.openUrl. With enabled false, the column ignores taps.
 */
package app.splash

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.json.JsonHelper
import app.url.UrlNormalizer

object SupportComponents {
    /** A community link: the platform's icon over its name in [tint]; a tap opens the link. */
    @JvmStatic
    @JvmName("socialLinkItem")
    @Composable
    fun socialLinkItem(item: StartupGuardJob, tint: Color, enabled: Boolean = true) {
        // openUrl needs this context to start the activity that views the link.
        val context = LocalContext.current
        Column(
            Modifier.clickable(enabled) { UrlNormalizer.openUrl(context, item.url) },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            JsonHelper.renderIcon(36.dp, item.icon)
            Text(item.icon.label, color = tint, fontSize = 12.sp)
        }
    }
}
