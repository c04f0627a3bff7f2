/*
 * Tells whether a key code is the Android back key, for dialog key handling.
 */
package com.melvero.mca.go.common.dialog

import android.view.KeyEvent

object BackKeys {

    internal
    fun isBackKey(keyCode: Int) : Boolean {
        return KeyEvent.KEYCODE_BACK == keyCode
    }

}
