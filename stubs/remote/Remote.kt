// Stand-in for an unidentified options type held with a Node.
package remote

class CallOptions
