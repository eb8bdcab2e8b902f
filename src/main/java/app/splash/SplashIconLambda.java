/*
 * Composable callback that draws an icon through JsonHelper.renderIcon using the size and
 * UrlNormalizer captured at construction.
 */
package app.splash;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.json.JsonHelper;
import app.url.UrlNormalizer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SplashIconLambda implements Function2 {
    public final float size;
    public final UrlNormalizer icon;

    public SplashIconLambda(final float size, final UrlNormalizer icon, final int n) {
        this.size = size;
        this.icon = icon;
    }

    @Override
    public final Object invoke(final Object composerArg, final Object changed) {
        final Composer composer = (Composer) composerArg;
        ((Number) changed).intValue();
        // The caller's changed value is not used; the renderer gets a mask from
        // updateChangedFlags(1).
        JsonHelper.renderIcon(this.size, this.icon, composer, RecomposeScopeImplKt.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
