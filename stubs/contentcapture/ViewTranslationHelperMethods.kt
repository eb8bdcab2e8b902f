// Stand-in for Compose ui's private content-capture translation step (renamed G2.JsonHelper.update):
// it applies each virtual view's translation response to the capture manager's state.
package G2

import W.StateHolder
import android.util.LongSparseArray

object JsonHelper {
    fun update(holder: StateHolder, responses: LongSparseArray<*>) {
        for (i in 0 until responses.size()) holder.translations[responses.keyAt(i)] = responses.valueAt(i)
    }
}
