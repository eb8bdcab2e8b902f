package app.splash;

import app.executor.ResultFactory;
import app.startup.WebScreenModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that reports loading time for the given visibility once and then completes
 * without suspending.
 */
public final class SplashCoroutine extends n4.i_2 implements Function2 {
    public final WebScreenModel controller;
    public final boolean visible;

    public SplashCoroutine(final WebScreenModel controller, final boolean visible, final l4.a continuation) {
        super(2, continuation);
        this.controller = controller;
        this.visible = visible;
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        return ((SplashCoroutine) this.h((E4.x_2) scope, (l4.a) continuation)).k(Unit.INSTANCE);
    }

    @Override
    public final l4.a h(final Object value, final l4.a continuation) {
        return new SplashCoroutine(this.controller, this.visible, continuation);
    }

    @Override
    public final Object k(final Object result) {
        m4.a suspended = m4.a.COROUTINE_SUSPENDED;
        // Rethrows if the resumed result holds a failure, before any tracking is done.
        ResultFactory.throwOnFailure(result);
        this.controller.trackLoadingTime(this.visible);
        return Unit.INSTANCE;
    }
}
