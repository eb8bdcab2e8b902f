package app.json

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.url.UrlNormalizer

object JsonHelper {
    /** The icon of a community platform: a plain circle in its colour, [size] wide. */
    @JvmStatic
    @JvmName("renderIcon")
    @Composable
    fun renderIcon(size: Dp, icon: UrlNormalizer) {
        // The Box has no content, so without size it would measure zero. CircleShape clips the
        // background fill to a circle.
        Box(Modifier.size(size).background(Color(icon.color), CircleShape))
    }
}
