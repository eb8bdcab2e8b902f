/*
 * Routes one activity result by mode: mode 0 reads it as a permission flag and shows a toast, any
 * other mode passes a picker result to the activity's pending file callback.
 */
package app.risk

import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import app.launch.AppLifecycleWorker
import com.welvitra.dynamicdisk.MainActivity
import kotlinx.coroutines.launch

class ActivityResultHandler(
    val activity: MainActivity,
    val mode: Int
) {

    fun handleResult(value: Any?) {
        when (mode) {
            0 -> {
                // Any value that is not a Boolean, including null, makes this cast throw.
                val result = value as Boolean
                if (result) {
                    Toast.makeText(activity, "Permission granted", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val result = value as ActivityResult
                val callback = activity.filePathCallback ?: return
                // Cleared before launching, so a repeated result finds no callback and returns
                // early.
                activity.filePathCallback = null
                activity.lifecycleScope.launch(block = AppLifecycleWorker(callback, result))
            }
        }
    }
}
