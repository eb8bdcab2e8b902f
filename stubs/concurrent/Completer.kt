// Stand-in for concurrent-futures' AbstractResolvableFuture completion methods (protected there).
package concurrent

interface Completer {
    fun set(value: Any?): Boolean
    fun setException(throwable: Throwable): Boolean
}
