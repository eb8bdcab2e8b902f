// Stand-in for OkHttp's Headers built from a name/value array (its constructor is private).
package headers

class HeaderList(@JvmField val namesAndValues: Array<String>)
