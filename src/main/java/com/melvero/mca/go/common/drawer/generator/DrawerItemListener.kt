/*
 * Callbacks for drawer item clicks with their position, and for the drawer opening and closing.
 */
package com.melvero.mca.go.common.drawer.generator

import com.melvero.mca.go.common.drawer.items.DrawerItem

interface DrawerItemListener {

    fun onDrawerItemClick(item: DrawerItem<*, *>?, position: Int)

    fun onDrawerOpened()

    fun onDrawerClosed()

}
