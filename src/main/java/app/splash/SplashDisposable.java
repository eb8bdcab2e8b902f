package app.splash;

import D.C_2;

import android.util.Log;

/**
 * Effect cleanup that only logs when the splash leaves composition.
 */
public final class SplashDisposable implements C_2 {
    @Override
    public final void a() {
        Log.d("SplashScreen", "dispose splash");
    }
}
