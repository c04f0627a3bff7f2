/*
 * Exposes the volume as a stream of integer levels.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import io.reactivex.Observable

interface Send2TVVolume{

    val volumeState: Observable<Int>

}
