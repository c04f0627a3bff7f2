/*
 * Defines a generic id-keyed item store; select defaults to setSelected(id, true), while deselect
 * has no default.
 */
package com.melvero.mca.go.data.download

interface DataSource<T> {
    fun getAll(): List<T>
    fun add(aData: T)
    fun remove(id: Long)
    fun removeItem(aData: T)
    fun select(id: Long) {
        setSelected(id, true)
    }
    fun deselect(id: Long)
    fun setSelected(aItem: Long, aSelected: Boolean)

}
