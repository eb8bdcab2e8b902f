// Stand-in for Compose ui's private content-capture translation step
// (AndroidContentCaptureManager.ViewTranslationHelperMethods.doTranslation): it applies each
// virtual view's translation response to the capture manager's state.
package contentcapture

import android.util.LongSparseArray

object ViewTranslationHelperMethods {
    /**
     * This only stores each response by id, while Compose runs the node's text-substitution
     * semantics action with the translated text.
     */
    fun doTranslation(manager: ContentCaptureManager, responses: LongSparseArray<*>) {
        for (i in 0 until responses.size()) manager.translations[responses.keyAt(i)] = responses.valueAt(i)
    }
}
