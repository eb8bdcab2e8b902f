package app.splash;

import O.f_2;

public abstract class SplashEnterSpec {
    public static final f_2 enterSpec;

    static {
        // Shared content for the contact-support button on the error screen; built once when the
        // class loads.
        enterSpec = new f_2(547088961, false, SupportButtonContent.contactSupportButton);
    }
}
