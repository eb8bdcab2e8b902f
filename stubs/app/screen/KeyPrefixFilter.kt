// Stand-in for Voyager's merged key filter lambda (kind 1): true for a map entry whose String key
// starts with the given prefix.
package app.screen

class KeyPrefixFilter(private val prefix: String, private val kind: Int) : (Any?) -> Boolean {
    override fun invoke(entry: Any?): Boolean = ((entry as Map.Entry<*, *>).key as String).startsWith(prefix)
}
