package app.launch

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import androidx.activity.result.ActivityResult
import kotlinx.coroutines.CoroutineScope

/**
 * Delivers the file picker's result to the page's pending file-chooser callback: the picked files,
 * or null when the picker was cancelled, so the page can open the chooser again.
 */
class AppLifecycleWorker(
    private val callback: ValueCallback<Array<Uri>>,
    private val result: ActivityResult,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val data = result.data
        // A multiple pick comes as clip data, a single one as the intent's data.
        val uris = if (result.resultCode != Activity.RESULT_OK) null else {
            // Clip data wins when present. A result with neither clip data nor data yields null,
            // just as a cancel does.
            data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } } ?: data?.data?.let { arrayOf(it) }
        }
        // Called on every path, null included, so the pending callback is always answered.
        callback.onReceiveValue(uris)
    }
}
