/*
 * Coroutine body that calls trackLoadingTime on the controller with the captured visibility flag.
 * It runs to completion in one step because it never suspends.
 */
package app.splash;

import app.executor.ResultFactory;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.startup.WebScreenModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SplashCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WebScreenModel controller;
    public final boolean visible;

    public SplashCoroutine(final WebScreenModel controller, final boolean visible, final Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
        this.visible = visible;
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        // Each invoke builds a new instance through create with the given continuation and runs it
        // right away. The scope argument is not kept.
        return ((SplashCoroutine) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        // Copies only the controller and flag, so a reused lambda always tracks the same values.
        return new SplashCoroutine(this.controller, this.visible, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // If the resumed result carries a failure, it is thrown here and tracking is skipped.
        ResultFactory.throwOnFailure(result);
        this.controller.trackLoadingTime(this.visible);
        return Unit.INSTANCE;
    }
}
