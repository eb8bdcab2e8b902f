/*
 * Restart lambda that calls SupportComponents.socialLinkItem again with its captured arguments
 * when Compose asks for recomposition. The caller's changed value is not used.
 */
package app.splash;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SplashContentLambda implements Function2 {
    public final StartupGuardJob content;
    public final long key;
    public final boolean enabled;
    public final int flags;
    public final int changeFlags;

    public SplashContentLambda(final StartupGuardJob content, final long key, final boolean enabled, final int flags, final int changeFlags) {
        this.content = content;
        this.key = key;
        this.enabled = enabled;
        this.flags = flags;
        this.changeFlags = changeFlags;
    }

    @Override
    public final Object invoke(final Object composer, final Object changed) {
        ((Number) changed).intValue();
        // The lowest bit is set in flags before updateChangedFlags, and changeFlags is passed
        // through unchanged.
        SupportComponents.socialLinkItem(this.content, this.key, this.enabled, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1), this.changeFlags);
        return Unit.INSTANCE;
    }
}
