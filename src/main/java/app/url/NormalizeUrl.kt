package app.url

/**
 * The URL without query and fragment, a stable page label for analytics:
 * "https://a.b/p?x=1#top" gives "https://a.b/p".
 */
fun normalizeUrl(url: String): String = url.substringBefore('#').substringBefore('?')
