/*
 * An error state that carries only a string resource id for its message.
 */
package com.melvero.mca.go.send2tv.view.error

import androidx.annotation.StringRes

class LaunchPlayerError(@StringRes val errorMessage: Int) : ErrorState()
