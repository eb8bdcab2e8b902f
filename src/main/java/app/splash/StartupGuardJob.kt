package app.splash

import app.url.UrlNormalizer

/** One community link of the network-error screen: its platform's icon and the page it opens. */
data class StartupGuardJob(val icon: UrlNormalizer, val url: String)
