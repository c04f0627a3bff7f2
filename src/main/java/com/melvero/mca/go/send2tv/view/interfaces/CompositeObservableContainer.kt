/*
 * Gives implementers one CompositeDisposable, which the observer interfaces pass their
 * subscriptions to.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import io.reactivex.disposables.CompositeDisposable

interface CompositeObservableContainer {

    val disposables: CompositeDisposable

}
