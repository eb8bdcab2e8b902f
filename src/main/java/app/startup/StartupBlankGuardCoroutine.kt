/*
 * Delayed startup guards: one releases a human-verification gate after 2.5 s, and the other asks
 * WebRecovery to check for a blank page after 3.5 s.
 */
package app.startup

import android.util.Log
import app.webview.WebRecovery
import app.webview.RecoveryRunnable
import kotlinx.coroutines.delay

internal suspend fun startupBlankGuardMain(
    owner: MainViewModel,
    generation: Int,
) {
    // 人机验证启动门超时后放行 WebView 首次加载。
    delay(2500L)
    val currentGate = owner.uiState.value.startupGate
    // Acts only if the same verification round is still pending; a newer attempt or a gate that
    // was already released leaves the state untouched.
    if (currentGate is HumanVerification && currentGate.attempt == generation) {
        Log.w(
            "MainViewModel",
            "human verification guest login startup gate timeout, allow webview first load",
        )
        owner.setState {
            // Replaces the whole state, so loading is cleared along with the gate.
            UiState.of(
                startupGate = Ready("human_verification_guest_login_wait_timeout"),
                loading = false,
            )
        }
    }
}

internal suspend fun startupBlankGuardWeb(
    owner: WebRecovery,
    generation: Int,
) {
    // 启动空白页守卫：超时后若本轮仍有效且无需跳过，则投递恢复任务。
    kotlinx.coroutines.delay(3500L)
    owner.checkStartupBlank(generation)
}
