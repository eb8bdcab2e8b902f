/*
 * Holds one ComposableLambdaImpl, built once at class load, that wraps
 * SupportButtonContent.contactSupportButton under a fixed key.
 */
package app.splash;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class SplashEnterSpec {
    public static final ComposableLambdaImpl enterSpec;

    static {
        enterSpec = new ComposableLambdaImpl(547088961, false, SupportButtonContent.contactSupportButton);
    }
}
