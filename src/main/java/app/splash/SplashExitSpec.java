/*
 * Holds one static ComposableLambdaImpl that wraps SupportButtonContent.retryButton under its own
 * fixed key.
 */
package app.splash;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class SplashExitSpec {
    public static final ComposableLambdaImpl exitSpec;

    static {
        exitSpec = new ComposableLambdaImpl(38071459, false, SupportButtonContent.retryButton);
    }
}
