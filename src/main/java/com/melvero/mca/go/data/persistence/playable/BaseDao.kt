/*
 * Shared Room insert and update for DAOs, both replacing on conflict. Insert returns the new row
 * id and update returns the count of changed rows.
 */
package com.melvero.mca.go.data.persistence.playable

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<in T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(t: T): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(t: T): Int

}
