/*
 * Receives the SoundPool load callback for the splash sound and publishes the result into two
 * Compose states. On success it stores the sample id and marks the sound loaded. On failure it
 * only logs the status code, so both states keep their previous values.
 */
package app.splash;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import android.media.SoundPool;

import app.webbridge.TraceLogger;

import org.json.JSONObject;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final MutableIntState soundIdState;
    public final MutableState loadedState;

    public SoundLoadListener(final MutableIntState soundIdState, final MutableState loadedState) {
        this.soundIdState = soundIdState;
        this.loadedState = loadedState;
    }

    @Override
    public final void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
        try {
            // SoundPool reports status 0 for a successful load.
            if (status == 0) {
                TraceLogger.log("splash_audio_loaded");
                // The id is written before the loaded flag, so code that reacts to loaded becoming
                // true already sees the new id.
                this.soundIdState.setIntValue(sampleId);
                this.loadedState.setValue(Boolean.TRUE);
            }
            else {
                // A status such as 1 is sent as {"status":1} with the failure event.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                TraceLogger.logWithData("splash_audio_load_failed", jsonObject);
            }
        }
        catch (final Throwable thrown) {
            // Rethrows any error unchanged, including checked ones from JSONObject.put, without
            // wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as from JSONObject.put) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
