// Stand-in for an unidentified holder of a packed offset value.
package position

class OffsetState(val value: Long)
