package app.launch

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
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
        val clip = result.data?.clipData
        val uris = if (result.resultCode == Activity.RESULT_OK && clip != null) {
            Array(clip.itemCount) { clip.getItemAt(it).uri }
        } else {
            WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        }
        callback.onReceiveValue(uris)
    }
}
