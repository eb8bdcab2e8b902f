/*
 * Lookup table from a Lifecycle.Event ordinal to a small case number (ON_RESUME 1, ON_PAUSE 2,
 * ON_DESTROY 3) for use in switch statements.
 */
package app.splash;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMap {
    public static final int[] EVENT_CASES;

    static {
        // Sized to all events, so any event not listed stays 0.
        final int[] array = new int[Lifecycle.Event.values().length];
        // Each NoSuchFieldError is swallowed so a missing constant leaves its slot at 0 instead of
        // failing class setup.
        try {
            array[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError) {}
        try {
            array[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError2) {}
        try {
            array[Lifecycle.Event.ON_DESTROY.ordinal()] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError3) {}
        EVENT_CASES = array;
    }
}
