package app.offline

import android.content.Context
import androidx.webkit.WebViewAssetLoader
import app.session.UserApi
import app.webcompat.ResponseResolver
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Offline packages: the pages of a registered host are served from app storage instead of the
 * network. A package is a folder filesDir/offline/<authority>/ holding the host's files by path.
 */
object OfflinePackages {
    class Rule(val authority: String, val prefix: String, val parse: ResponseResolver?)

    class AssetLoader(val rules: List<Rule>)

    class Pkg(val id: String, val assetLoader: AssetLoader) {
        /** Set once the package's first page request has been reported. */
        @Volatile
        var reported: Boolean = false
    }

    /**
     * SupervisorJob keeps one failed upgrade check from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Packages by host. */
    val out: MutableMap<String, Pkg> = ConcurrentHashMap()

    /** Serves https://<authority>/<path> from [dir]/<path>. */
    fun register(context: Context, authority: String, dir: File) {
        val handler = WebViewAssetLoader.InternalStoragePathHandler(context, dir)
        // Keyed by host without port, e.g. "example.com:8443" is stored as "example.com", while
        // the rule keeps the full authority. Registering again replaces the Pkg and resets its
        // reported flag.
        out[authority.substringBefore(':')] = Pkg(authority, AssetLoader(listOf(Rule(authority, "/", ResponseResolver(handler::handle)))))
    }

    /**
     * Registers the package folders not registered yet, so a package keeps its reported flag, and
     * asks the BFF about an upgrade of each one it registers.
     */
    fun load(context: Context) {
        // If the offline folder is missing, listFiles returns null and nothing is loaded.
        File(context.filesDir, "offline").listFiles()?.filter { it.isDirectory }?.forEach {
            // Uses the same port-stripped host that register keys by, so folders differing only in
            // port register once.
            if (it.name.substringBefore(':') !in out) {
                register(context, it.name, it)
                // Checks the package with the BFF, the folder's modification time standing for the
                // version it holds; no field of the answer is read yet.
                scope.launch { UserApi.upgradeResource(it.lastModified().toString(), it.name) }
            }
        }
    }
}
