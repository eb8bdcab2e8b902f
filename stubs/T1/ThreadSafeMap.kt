// Stand-in for Voyager's ThreadSafeMap (renamed T1.a) whose concurrent delegate the shrunk code
// reads as `d`.
package T1

import java.util.concurrent.ConcurrentHashMap

class a(@JvmField val d: ConcurrentHashMap<Any?, Any?> = ConcurrentHashMap()) : MutableMap<Any?, Any?> by d
