package app.startup

import E2.UrlNormalizer

/**
 * A load state that carries a failure message.
 */
data class Error(
    val message: String,
) : UrlNormalizer()
