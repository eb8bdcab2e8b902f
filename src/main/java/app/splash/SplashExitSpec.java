package app.splash;

import O.f_2;

public abstract class SplashExitSpec {
    public static final f_2 exitSpec;

    static {
        // Shared content for the retry button, built once when the class loads.
        exitSpec = new f_2(38071459, false, SupportButtonContent.retryButton);
    }
}
