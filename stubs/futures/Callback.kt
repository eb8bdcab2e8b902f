// Stand-in for an unidentified library value that a future is completed with.
package futures

class Callback
