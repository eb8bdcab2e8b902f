// Stand-in for Play services' private binder proxy base: a remote binder and its interface name.
package binder

import android.os.IBinder
import android.os.IInterface

open class RemoteStub(@JvmField val remote: IBinder, @JvmField val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote
}
