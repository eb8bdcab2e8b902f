/*
 * Function object that uses one text for three jobs chosen by kind: building a Ready state,
 * logging a JS state callback, or setting image semantics.
 */
package app.startup

import android.util.Log
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

class StateAction(
    private val text: String,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as UiState
                // The input state is ignored; the text becomes the Ready reason and loading is
                // cleared.
                return UiState.of(Ready(text), false)
            }
            1 -> {
                // 记录 JS 状态回调。
                Log.i("webTrace", text + " jsState=" + (p1 as String))
                return Unit
            }
            else -> {
                // Any kind other than 0 or 1 lands here: the text becomes the content description
                // and the role is set to Image.
                val receiver = p1 as SemanticsPropertyReceiver
                receiver[SemanticsProperties.ContentDescription] = listOf(text)
                receiver.role = Role.Image
                return Unit
            }
        }
    }
}
