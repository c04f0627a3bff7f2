package com.melvero.mca.go.data.persistence.playable

import androidx.room.Dao
import androidx.room.Query
import com.melvero.mca.go.common.media.ContentItem

@Dao
interface VodItemDao : BaseDao<ContentItem> {

    /**
     * Each call returns a new list; nothing observes later table changes.
     */
    @Query("SELECT * FROM VoDPlayableItem order by :order")
    fun getItemsOrdered(order: String): List<ContentItem>

    @Query("DELETE FROM VoDPlayableItem")
    fun deleteAll()

    /**
     * How many rows have this id: 1 when the item is stored, 0 when not.
     */
    @Query("SELECT COUNT(*) FROM VoDPlayableItem WHERE id = :id")
    fun exists(id: Long): Int

    /**
     * No-op when no row has that id.
     */
    @Query("DELETE FROM VoDPlayableItem where id = :downloadItemId")
    fun deleteById(downloadItemId: Long)

}
