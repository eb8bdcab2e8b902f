// Stand-in for Compose ui's AndroidContentCaptureManager (renamed W.StateHolder): the translated
// content of each virtual view, by id.
package W

class StateHolder {
    val translations = HashMap<Long, Any?>()
}
