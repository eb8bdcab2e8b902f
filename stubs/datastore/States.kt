// Stand-in for DataStore's internal cache states (UnInitialized, Data, ReadException, Final,
// NoValueDataState): each carries the version that SupportAdapter's replacement rules compare.
package datastore

abstract class State(@JvmField val version: Int)

class DataState(version: Int) : State(version)

class FailedState(version: Int) : State(version)

class FinalState(version: Int) : State(version)

class UnexpectedState(version: Int) : State(version)

class InitialState private constructor() : State(-1) {
    companion object {
        @JvmField
        val instance: State = InitialState()
    }
}
