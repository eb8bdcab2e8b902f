// Stand-in for Play services' telemetry client names: ApiClient = the served BaseGmsClient,
// ServiceProxy = the private proxy of the client-telemetry binder interface.
package client

import android.os.IBinder
import binder.RemoteStub

typealias ApiClient = com.google.android.gms.common.internal.BaseGmsClient<*>

class ServiceProxy(remote: IBinder) : RemoteStub(remote, "com.google.android.gms.common.internal.service.IClientTelemetryService")
