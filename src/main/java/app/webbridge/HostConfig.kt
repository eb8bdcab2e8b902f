package app.webbridge

/**
 * The web host the app opens (host[:port]); read from the `web_host` setting at start and changed by
 * the domain switch.
 */
object HostConfig {
    /**
     * Volatile, so a domain switch on one thread is seen at once by readers on others.
     */
    @Volatile
    var host: String = "127.0.0.1:8080"
}
