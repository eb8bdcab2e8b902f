package D

import android.content.Context
import app.webbridge.VideoPlayer

/**
 * The player's open-source step as the function TaskRunnable kind 4 runs on the decoder thread.
 * Kind 10 is the only kind: it creates the MediaPlayer and sets the video source.
 */
class Callback0(private val kind: Int, private val player: VideoPlayer, private val context: Context) : () -> Any? {
    override fun invoke(): Any? = player.openSource(context)
}
