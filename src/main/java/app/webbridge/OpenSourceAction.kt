package app.webbridge

import android.content.Context

/**
 * The player's open-source step as the function TaskRunnable kind 4 runs on the decoder thread.
 * Kind 10 is the only kind: it creates the MediaPlayer and sets the video source.
 */
class OpenSourceAction(private val kind: Int, private val player: VideoPlayer, private val context: Context) : () -> Any? {
    /**
     * kind is never read; every kind opens this player's source.
     */
    override fun invoke(): Any? = player.openSource(context)
}
