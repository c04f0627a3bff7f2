/*
 * Passes each volume level from volumeObserver's stream to a callback, subscribing through the
 * shared disposables.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import com.melvero.mca.go.utils.rx.subscribeOnIo

interface VolumeObserver : CompositeObservableContainer {

    val volumeObserver: Send2TVVolume

    fun observeVolumeChanges(block: (Int) -> Unit){
        volumeObserver.volumeState.subscribeOnIo(disposables, block)
    }

}
