package app.webview

import android.content.ActivityNotFoundException
import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.welvitra.dynamicdisk.MainActivity

/**
 * The page's file chooser: the activity's picker launcher, whose result ActivityResultHandler hands
 * to the callback kept in MainActivity.filePathCallback.
 */
class WebFileChooser(private val activity: MainActivity) {
    /** True when the picker was opened; false leaves the callback unused, as WebView expects. */
    val fileChooserLauncher: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean = { callback, params ->
        activity.filePathCallback = callback
        try {
            // The callback is stored before launching so the result can reach it; on failure it is
            // cleared so no later result answers it.
            activity.fileChooserLauncher.launch(params.createIntent())
            true
        } catch (e: ActivityNotFoundException) {
            Log.w("webTrace", "no file picker: ${e.message}")
            activity.filePathCallback = null
            false
        }
    }
}
