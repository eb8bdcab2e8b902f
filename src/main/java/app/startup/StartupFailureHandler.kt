/*
 * Function object whose kind picks what it does: 0 maps a UiState to a human-verification gate,
 * and any other kind logs a startup exception and reports a failure.
 */
package app.startup

import android.util.Log

class StartupFailureHandler(
    private val viewModel: MainViewModel,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // The incoming state is only cast and never read; the result takes the view
                // model's current attempt and clears loading.
                p1 as UiState
                return UiState.of(
                    HumanVerification(viewModel.humanVerificationAttempt, "guest_login_challenge"),
                    false,
                )
            }
            else -> {
                // Returns Unit; an argument that is not an Exception fails this cast.
                val e = p1 as Exception
                Log.e("MainViewModel", "startup initialization failed", e)
                viewModel.reportStartupFailure("startup_initialization_failed")
                return Unit
            }
        }
    }
}
