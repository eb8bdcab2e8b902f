/*
 * Launches MainActivity on the splash and error routes and checks how the splash ends, the sound
 * and video helpers, and the error screen's texts and links. launch builds the activity with a
 * route extra and runs 10 ms of looper time. await polls against the wall clock while idling the
 * looper without advancing its clock, and idle(ms) advances looper time by ms. Error-screen checks
 * read Compose semantics nodes found in the view tree.
 */
package app.splash

import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import app.screen.NativeScreen
import app.startup.MainViewModel
import app.startup.Ready
import app.webbridge.VideoPlayer
import app.webbridge.VideoPlayerTask
import bff.BffRule
import com.welvitra.dynamicdisk.MainActivity
import com.welvitra.dynamicdisk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val bffRule = BffRule()
    private val bff get() = bffRule.bff

    private fun launch(route: String = "/splash") = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_ROUTE, route),
    ).setup().get().also { idle(10) }

    /** Runs the main looper, its clock held, until the start-up gate is Ready and [done] holds. */
    private fun MainActivity.await(done: () -> Boolean = { true }) {
        // Fetches the same MainViewModel instance the activity uses from its ViewModel store.
        val vm = ViewModelProvider(this)[MainViewModel::class.java]
        val end = System.currentTimeMillis() + 5000
        // Stops when the gate is Ready and done holds, or after five seconds of wall time. The
        // assert below checks only the gate, so an unmet done is left for the caller's own checks.
        while (!(vm.uiState.value.startupGate is Ready && done()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(vm.uiState.value.startupGate is Ready)
    }

    private fun MainActivity.top() = navigator!!.lastItem

    @Test
    fun splashFinishesOnVideoErrorCompletionOrTimeoutOnce() {
        // Robolectric decodes no video, so the player's error path finishes the first splash
        val failed = launch()
        failed.await { failed.top() is WebViewScreen }
        val home = failed.top()
        assertTrue(home is WebViewScreen)
        // Running past the timeout after the splash has finished must not navigate again, so the
        // top stays the same instance.
        idle(SPLASH_TIMEOUT_MS)
        assertSame(home, failed.top())

        // Every data source now reports a 1000 ms duration with no prepare delay, so this player
        // does not take the error path.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val completed = launch()
        // Waits until a player exists and has its data source, so completion can be fired by hand.
        completed.await { players.isNotEmpty() && players[0].dataSource != null }
        assertTrue(completed.top() is NativeScreen)
        // single also fails unless exactly one player was created for this launch.
        players.single().invokeCompletionListener()
        idle(10)
        assertTrue(completed.top() is WebViewScreen)

        val timedOut = launch()
        timedOut.await()
        // The splash is still shown 100 ms short of the timeout, and 200 ms more carries it past.
        idle(SPLASH_TIMEOUT_MS - 100)
        assertTrue(timedOut.top() is NativeScreen)
        idle(200)
        assertTrue(timedOut.top() is WebViewScreen)
    }

    @Test
    fun soundLoadsOnlyOnStatusZeroAndTasksSkipAReleasedPlayer() {
        val soundId = mutableIntStateOf(0)
        val loaded = mutableStateOf(false)
        val listener = SoundLoadListener(soundId, loaded)
        // A non-zero status leaves both states untouched; only status 0 stores the sample id and
        // sets loaded.
        listener.onLoadComplete(SoundPool.Builder().build(), 7, 1)
        assertEquals(0 to false, soundId.intValue to loaded.value)
        listener.onLoadComplete(SoundPool.Builder().build(), 7, 0)
        assertEquals(7 to true, soundId.intValue to loaded.value)

        var calls = 0
        val player = VideoPlayer(app, R.raw.splash_video, callback = { calls++ }, startedCallback = { calls++ })
        VideoPlayerTask(player, 5).run()
        player.destroy()
        VideoPlayerTask(player, 5).run()
        VideoPlayerTask(player, 6).run()
        // Only the task run before destroy reached a callback; both tasks run on the released
        // player were skipped.
        assertEquals(1, calls)
    }

    @Test
    fun errorScreenShowsItsPartsAndItsLinksOpenTheirTargets() {
        val activity = launch("/networkError")
        // Collects merged semantics nodes from every Compose root in the view tree.
        fun nodes() = views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        fun texts() = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        fun click(text: String) {
            // Invokes the click action of the first node whose text matches exactly, then runs 300
            // ms of looper time in three steps.
            nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
                .config[SemanticsActions.OnClick].action!!.invoke()
            repeat(3) { idle(100) }
        }
        val message = "Service exception. Please contact customer service\nor try again later."
        assertTrue(texts().containsAll(listOf(message, "Contact Customer Service", "Retry", "Official Community", "WhatsApp", "Telegram")))
        assertTrue(nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Network Error") })
        click("WhatsApp")
        val intent = shadowOf(app).nextStartedActivity
        // The WhatsApp link starts a VIEW intent on the configured URL, aimed at the com.whatsapp
        // package.
        assertEquals(Intent.ACTION_VIEW to app.getString(R.string.community_whatsapp_url), intent.action to intent.dataString)
        assertEquals("com.whatsapp", intent.`package`)
        click("Retry")
        // Retry leaves the error screen for the web page, and the error message is gone from the
        // tree.
        assertTrue(activity.top() is WebViewScreen)
        assertTrue(message !in texts())
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
