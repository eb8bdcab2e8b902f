package app.config

import app.storage.AppStores
import com.welvitra.dynamicdisk.R

/** App-wide settings read from resources. */
object AppConfig {
    /** The BFF's id for this app, from the `app_id` setting. */
    val APP_ID: Int
        get() = AppStores.context.getString(R.string.app_id).toInt()
}
