// Stand-in name for androidx.webkit's served WebMessageCompat (string or array-buffer message).
package message

typealias MessageData = androidx.webkit.WebMessageCompat
