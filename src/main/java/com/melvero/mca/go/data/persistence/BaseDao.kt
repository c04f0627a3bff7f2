/*
 * Generic storage contract: insert, list all, delete by id or all, and existence check.
 */
package com.melvero.mca.go.data.persistence

interface BaseDao<T> {

    fun insert(item: T) : Long

    fun getAll() : List<T>

    fun deleteById(id: Long)

    fun deleteAll()

    fun exists(item: T) : Boolean
}
