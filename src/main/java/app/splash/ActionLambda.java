/*
 * Adapts one stored Function0 into a two-argument composable callback, choosing by mode which
 * UrlNormalizer renderer to call. Mode 0 calls renderAction, and any other value calls
 * renderActionLabel.
 */
package app.splash;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.url.UrlNormalizer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionLambda implements Function2 {
    public final int mode;
    public final Function0 action;

    public ActionLambda(final Function0 action, final int n, final int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final Object invoke(final Object composerArg, final Object changed) {
        // Both branches cast the first argument to Composer and give the renderer a fresh mask
        // from updateChangedFlags(1) rather than the caller's changed value.
        switch (this.mode) {
            case 0: {
                final Composer composer = (Composer) composerArg;
                ((Number) changed).intValue();
                UrlNormalizer.renderAction(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
            default: {
                final Composer composer = (Composer) composerArg;
                ((Number) changed).intValue();
                UrlNormalizer.renderActionLabel(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
        }
    }
}
