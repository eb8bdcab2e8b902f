/*
 * Plays the splash video and decides when to leave it. A VideoPlayer draws into a TextureView that
 * is not opaque. A SoundPool plays the splash sound once the sound has loaded and the video has
 * started. The completion callback, the error callback and a 5-second timer are all wired to the
 * same finished state. Navigation to home waits for finished and for the shared MainViewModel's
 * gate to be Ready, whichever comes last. A lifecycle observer pauses and resumes playback, and
 * leaving the composition frees the player and the pool.
 */
package app.splash

import android.media.SoundPool
import android.view.TextureView
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.route.LocalRouteMapper
import app.route.LocalRouteNavigator
import app.route.RouteMapper
import app.startup.MainViewModel
import app.startup.Ready
import app.webbridge.AlphaVideoConfig
import app.webbridge.VideoPlayer
import com.welvitra.dynamicdisk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** The splash finishes by itself when its video has neither ended nor failed by then. */
const val SPLASH_TIMEOUT_MS = 5000L

/**
 * The /splash screen: the alpha video with its sound, which starts with the video. The splash is
 * finished when the video completes, fails or times out; once it is finished and the start-up gate
 * is Ready, the home route replaces it.
 */
@Composable
fun SplashScreen() {
    val context = LocalContext.current
    val navigator = LocalRouteNavigator.current
    val mapper = LocalRouteMapper.current
    // Scoped to the activity rather than this screen, so this is the activity's MainViewModel, and
    // its start-up work is observed here, not restarted. The cast needs a ComponentActivity host.
    val mainViewModel: MainViewModel = viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val uiState by mainViewModel.uiState.collectAsState()
    // The completion callback, the error callback and the timeout all hold this state, so any one
    // of them can end the splash.
    val finished = remember { mutableStateOf(false) }
    val started = remember { mutableStateOf(false) }
    // play reads this only when soundLoaded is true.
    val soundId = remember { mutableIntStateOf(0) }
    val soundLoaded = remember { mutableStateOf(false) }
    // Remembered so the player survives recomposition. It is released only by the observer's third
    // case or on dispose.
    val player = remember {
        VideoPlayer(
            context, R.raw.splash_video, AlphaVideoConfig.DEFAULT_PACKED_ALPHA_CONFIG,
            callback = SplashCallback(finished, 0),
            startedCallback = SplashCallback(started, 1),
            errorCallback = SplashCallback(finished, 2),
        )
    }
    val soundPool = remember {
        // One stream is enough for the single sound. The load starts at once and reports back
        // through the listener.
        SoundPool.Builder().setMaxStreams(1).build().apply {
            setOnLoadCompleteListener(SoundLoadListener(soundId, soundLoaded))
            load(context, R.raw.splash_sound, 1)
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets its own observer and the old one is
    // removed in onDispose.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (LifecycleEventMap.EVENT_CASES[event.ordinal]) {
                // A mapped value other than 1, 2 or 3 does nothing.
                1 -> {
                    player.play()
                    soundPool.autoResume()
                }
                2 -> {
                    player.pause()
                    soundPool.autoPause()
                }
                3 -> player.destroy()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed first, so no later event reaches the player, and then the player
        // and the pool are freed.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            player.destroy()
            soundPool.release()
        }
    }
    DisposableEffect(Unit) { SplashDisposable() }
    // Runs once while the splash stays composed, and is cancelled if it leaves earlier. After 5000
    // ms it marks the splash finished, even if the video is still playing.
    LaunchedEffect(Unit) {
        // timed on the main looper's clock
        withContext(Dispatchers.Main) { delay(SPLASH_TIMEOUT_MS) }
        SplashCallback(finished, 3).invoke()
    }
    // Keyed on both flags, so it re-runs when either changes and plays on the later one. For
    // example, sound loaded at 300 ms and video started at 500 ms gives playback at 500 ms.
    // Playback is at full volume, priority 1, no loop and normal rate.
    LaunchedEffect(soundLoaded.value, started.value) {
        if (soundLoaded.value && started.value) soundPool.play(soundId.intValue, 1f, 1f, 1, 0, 1f)
    }
    val gate = uiState.startupGate
    // Re-runs when finished or the gate changes. For example, a video ending at 3 s with the gate
    // turning Ready at 4 s navigates at 4 s.
    LaunchedEffect(finished.value, gate) {
        if (finished.value && gate is Ready) navigator.replaceRoute(mapper.encodeHomeUrl(RouteMapper.baseUrl()))
    }
    Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
        // A non-opaque view lets transparent video pixels show the white Box behind it. The
        // player, as surface listener, receives the surface, and aspectRatio(1f) makes the view a
        // full-width square.
        AndroidView(
            factory = { TextureView(it).apply { isOpaque = false; surfaceTextureListener = player } },
            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
        )
    }
}
