/*
 * Declares reading and writing the main menu selection, plus its default value and an enabled
 * flag.
 */
package com.melvero.mca.go.common.config

interface MainMenuConfig: ConfigProvider {

    fun setMainMenuSelection(mainMenuSelection: String?)

    fun getMainMenuSelection(): String?

    fun getDefaultMainMenuSelection(): String?

    fun isMainMenuSelectionEnabled(): Boolean
}
