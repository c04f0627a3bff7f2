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
     * How many rows have the item's id (SELECT COUNT(*) ... WHERE id): 1 when it is stored, 0
     * when not.
     */
    fun exists(item: ContentItem): Int

    /**
     * No-op when no row has that id.
     */
    @Query("DELETE FROM VoDPlayableItem where id = :downloadItemId")
    fun deleteById(downloadItemId: Long)

}
