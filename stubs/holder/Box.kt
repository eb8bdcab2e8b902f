// Stand-in for dagger's InstanceFactory (its field is private): a box holding one instance.
package holder

class Box(@JvmField val value: Any?)
