// Stand-in for an unidentified library value that a future is completed with.
package X2

class Callback
