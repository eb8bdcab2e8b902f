// Stand-in name for play-services-tasks' served TaskCompletionSource.
package tasks

typealias TaskSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>
