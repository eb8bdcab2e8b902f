// Stand-in name for firebase-components' served inject Provider.
package u3

typealias Supplier = com.google.firebase.inject.Provider<Any?>
