package app.startup

/**
 * The page load state of the home WebView: LOADING until the main frame finishes, LOADED after a
 * finished load, or Error with its message.
 */
sealed class PageStatus {
    /**
     * Data objects give structural equality and a readable toString.
     */
    data object LOADING : PageStatus()

    data object LOADED : PageStatus()
}
