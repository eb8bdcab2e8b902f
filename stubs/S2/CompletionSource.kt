// Stand-in name for play-services-tasks' served TaskCompletionSource.
package S2

typealias CompletionSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>
