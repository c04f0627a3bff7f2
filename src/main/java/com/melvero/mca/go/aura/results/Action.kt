/*
 * A fixed set of actions a result offers, each one a singleton.
 */
package com.melvero.mca.go.aura.results

sealed class Action {
    object Play2: Action()
    object Trailer: Action()
    object Detail: Action()
    object Share: Action()
    object ExternalCatchup: Action()
}
