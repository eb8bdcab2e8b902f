/*
 * Dispatches one startup step on the view model by kind. Kind 0 waits for a token and applies it
 * only when it is non-empty, and any kind other than 0 to 3 finishes startup.
 */
package app.startup

internal suspend fun startupTask(
    kind: Int,
    viewModel: MainViewModel,
) {
    when (kind) {
        0 -> {
            val token =
                viewModel.awaitToken(5)
            if (token.isNotEmpty()) {
                viewModel.applyToken(token)
            }
        }
        1 -> viewModel.refreshSession()
        2 -> viewModel.retryLoad()
        3 -> viewModel.syncState()
        else -> viewModel.finishStartup()
    }
}
