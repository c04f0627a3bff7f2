package com.melvero.mca.go.send2tv.view.interfaces

import io.reactivex.j

interface Send2TVVolume{

    /**
     * Values are plain Int, and no range is enforced here.
     */
    val volumeState: j<Int>

}
