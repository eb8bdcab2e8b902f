// Stand-in for Compose ui's AndroidContentCaptureManager: the translated content of each virtual
// view, by id.
package contentcapture

class ContentCaptureManager {
    val translations = HashMap<Long, Any?>()
}
