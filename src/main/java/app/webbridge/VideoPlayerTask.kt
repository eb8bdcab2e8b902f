/*
 * Each instance carries one player operation, chosen by opcode, and does it when its handler runs
 * it. Most branches check released first, so tasks still queued after a release do nothing. Errors
 * from starting, pausing or drawing go to onError instead of leaving the Runnable. The release
 * branches quit the decoder or render thread in finally, so those threads stop even if releasing
 * throws. Any number not in the opcode table detaches the decoder's output surface.
 */
package app.webbridge

import android.opengl.EGL14
import android.os.SystemClock
import android.util.Log

// Runs one of the player's operations, chosen by [opcode], on the thread it is posted to.
class VideoPlayerTask(
    val player: VideoPlayer,
    val opcode: Int,
) : Runnable {
    override fun run() {
        when (opcode) {
            // Start is skipped until prepared; the playbackStarted flag makes the start-time stamp
            // and the started notification happen only once, even if play is posted again.
            playOpcode -> if (!player.released && player.prepared) {
                try {
                    val mediaPlayer = checkNotNull(player.mediaPlayer)
                    if (!mediaPlayer.isPlaying) mediaPlayer.start()
                    if (!player.playbackStarted) {
                        player.playbackStarted = true
                        player.playbackStartTime = SystemClock.uptimeMillis()
                        // The started branch is posted to mainHandler, so startedCallback and the
                        // tick scheduling run there rather than on this thread.
                        player.mainHandler.post(VideoPlayerTask(player, playbackStartedOpcode))
                    }
                } catch (e: Exception) {
                    player.onError(-1, 0, e)
                }
            }
            draw -> {
                // Cleared even when the draw below is skipped for a released player or a missing
                // surface.
                player.frameScheduled = false
                if (!player.released && player.eglSurface != EGL14.EGL_NO_SURFACE) {
                    runCatching {
                        player.renderer.onDrawFrame(null)
                        // A failed swap becomes an exception, so onFailure reports it together
                        // with the current EGL error code.
                        check(EGL14.eglSwapBuffers(player.eglDisplay, player.eglSurface)) { "eglSwapBuffers failed" }
                        player.lastFrameTime = SystemClock.uptimeMillis()
                    }.onFailure { player.onError(-1, EGL14.eglGetError(), it) }
                }
            }
            cleanupExternal -> player.cleanup()
            // quitSafely still lets messages that are already due run before the decoder looper
            // stops.
            releaseDecoderExternal -> try {
                runCatching {
                    player.mediaPlayer?.release()
                }.onFailure {
                    Log.w(player.tag, "release decoder failed", it)
                }
                // Cleared even when release failed, so later tasks see no decoder.
                player.mediaPlayer = null
            } finally {
                player.decoderThread.quitSafely()
            }
            release -> try {
                player.release()
            } finally {
                player.renderThread.quitSafely()
            }
            initialPause -> if (!player.released) {
                try {
                    // Pauses only a prepared, playing decoder; a null or idle one is left alone.
                    player.mediaPlayer?.takeIf { player.prepared && it.isPlaying }?.pause()
                } catch (e: Exception) {
                    player.onError(-1, 0, e)
                }
            }
            debugPause -> if (!player.released) {
                try {
                    player.mediaPlayer?.takeIf { player.prepared && it.isPlaying }?.let { mp ->
                        Log.d(player.tag, "debug pause at currentPosition=${mp.currentPosition}")
                        mp.pause()
                    }
                } catch (e: Exception) {
                    player.onError(-1, 0, e)
                }
            }
            statsOpcode -> if (!player.released) {
                player.callback?.invoke()
            }
            playbackStartedOpcode -> if (!player.released) {
                player.startedCallback?.invoke()
                // Schedules tickRunnable on mainHandler 250 ms after the started notification.
                player.mainHandler.postDelayed(player.tickRunnable, 250L)
            }
            else -> if (!player.released) {
                // Any opcode outside the table detaches the decoder from its output surface.
                try {
                    player.mediaPlayer?.setSurface(null)
                } catch (e: Exception) {
                    player.onError(-1, 0, e)
                }
            }
        }
    }

    /**
     * Because these names are private, code outside this class must pass the matching raw numbers,
     * so changing a value changes which operation that number selects.
     */
    private companion object {
        const val releaseDecoderExternal = 0
        const val initialPause = 1
        const val playOpcode = 2
        const val cleanupExternal = 3
        const val release = 4
        const val statsOpcode = 5
        const val playbackStartedOpcode = 6
        const val draw = 7
        const val debugPause = 8
    }
}
