// Stand-in names for kotlinx.coroutines' served MutableStateFlow and its factory.
package flow

import kotlinx.coroutines.flow.MutableStateFlow

typealias MutableState = MutableStateFlow<Any?>

object StateFlows {
    fun create(initial: Any?): MutableState = MutableStateFlow(initial)
}
