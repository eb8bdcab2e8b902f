/*
 * Disposal hook for the splash effect that only writes a debug log line and releases nothing.
 */
package app.splash;

import androidx.compose.runtime.DisposableEffectResult;

import android.util.Log;

public final class SplashDisposable implements DisposableEffectResult {
    @Override
    public final void dispose() {
        Log.d("SplashScreen", "dispose splash");
    }
}
