// Stand-in for transport-runtime's package-private CreationContextFactory: the context and the
// wall and monotonic clocks that backends are created with.
package scheduling

import android.content.Context
import com.google.android.datatransport.runtime.time.Clock

class SchedulerSetup(@JvmField val context: Context, @JvmField val wallClock: Clock, @JvmField val monotonicClock: Clock)
