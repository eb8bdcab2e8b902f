// Stand-in for Play services' private proxy of the client-telemetry binder interface.
package client

import android.os.IBinder
import binder.RemoteStub

class ServiceProxy(remote: IBinder) : RemoteStub(remote, "com.google.android.gms.common.internal.service.IClientTelemetryService")
