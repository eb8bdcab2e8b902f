package app.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Labels of the error screen's buttons (SplashEnterSpec and SplashExitSpec hold them). */
object SupportButtonContent {
    /**
     * A static field holding one lambda, so every composition passes the same instance.
     */
    @JvmField
    val contactSupportButton: @Composable RowScope.() -> Unit = { Text("Contact Customer Service") }

    @JvmField
    val retryButton: @Composable RowScope.() -> Unit = { Text("Retry") }
}
