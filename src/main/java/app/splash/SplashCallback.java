/*
 * Callback whose mode picks its action on one shared MutableState. Modes 0 to 3 log why the splash
 * ended or that its video started, then set the state to true. Any other mode instead reads the
 * state as a WebScreenState and returns its loading progress. The state's type must therefore
 * match the mode it is built with.
 */
package app.splash;

import androidx.compose.runtime.MutableState;

import android.util.Log;

import app.startup.WebScreenState;
import app.webbridge.TraceLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SplashCallback implements Function0 {
    public final int mode;
    public final MutableState state;

    public SplashCallback(final MutableState state, final int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                Log.d("SplashScreen", "finish from completion");
                // Completion, error and timeout (modes 0, 2, 3) differ only in their log line and
                // all set the same flag.
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            case 1: {
                Log.d("SplashScreen", "video playback started");
                // Only the video-start case also sends a trace event.
                TraceLogger.log("splash_video_started");
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            case 2: {
                Log.d("SplashScreen", "finish from error");
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            case 3: {
                Log.d("SplashScreen", "finish from timeout");
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            default: {
                // Casts the state's value, so building this mode around a Boolean state fails here
                // with ClassCastException.
                return ((WebScreenState) this.state.getValue()).getLoadingProgress();
            }
        }
    }
}
