package app.webview

import android.util.Log

/**
 * The start-up blank guard's recovery, posted to the UI thread: when its round is still current,
 * the page is checked for a white screen.
 */
class RecoveryRunnable(
    private val generation: Int,
    private val owner: WebRecovery,
) : Runnable {
    override fun run() {
        // The WebView may have been rebuilt between posting and running.
        if (owner.currentGeneration != generation) {
            Log.i("webTrace", "startupBlankGuard recovery skip generation=$generation currentGeneration=${owner.currentGeneration}")
            return
        }
        // An empty current URL falls back to the initial URL, so the check always names a page.
        owner.confirmWhiteScreen(owner.getCurrentUrl().ifEmpty { owner.initialUrl })
    }
}
