// Stand-in name for transport-runtime's served wall clock.
package clock

typealias WallClock = com.google.android.datatransport.runtime.time.WallTimeClock
