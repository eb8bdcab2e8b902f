package app.executor;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import result.Failure;

/**
 * Static helpers that the shrinker merged into one holder: the Result failure box and its check
 * (kotlin.Result) and Compose's painterResource, callable from Java.
 */
public final class ResultFactory {
    /**
     * Holds static methods only and is never instantiated.
     */
    private ResultFactory() {
    }

    /** Boxes a caught exception as a failed result value. */
    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }

    /** Throws the exception of a failed result (ours or kotlin.Result's); any other value passes. */
    public static void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            sneakyThrow(((Failure) result).exception);
        }
        // Values that are not our Failure still go through kotlin.Result's own check, so its
        // failure boxes throw too.
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Loads a drawable resource as a Painter inside a composition. */
    public static Painter painterResource(int id, Composer composer) {
        return PainterResources_androidKt.painterResource(id, composer, 0);
    }

    /**
     * The cast is erased at runtime, so any Throwable, checked ones included, is rethrown
     * unwrapped without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
