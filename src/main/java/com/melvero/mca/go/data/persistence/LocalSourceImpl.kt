/*
 * Implements the ContentItem storage contract over DownloadDatabase. Each public method runs a
 * private helper on the injected dispatcher and blocks the calling thread until that helper
 * finishes. Each helper makes one call on the VodItemDao.
 */
package com.melvero.mca.go.data.persistence

import com.melvero.mca.go.common.media.ContentItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

class LocalSourceImpl(private val database: DownloadDatabase,
                      private val dispatcher: CoroutineContext): DownloadItemDao {

    /**
     * await rethrows any exception from the DAO call to the caller. The caller must not be a
     * thread that the dispatcher needs in order to run the work.
     */
    override fun insert(item: ContentItem) : Long = runBlocking {

        GlobalScope.async(dispatcher){
            insertDirect(item)

        }.await()
    }

    /**
     * The DAO returns an Int, and only exactly 1 counts as present: 1 gives true, while 0 or 2
     * give false.
     */
    override fun exists(item: ContentItem) : Boolean = runBlocking {

        GlobalScope.async(dispatcher){
            existsDirect(item)

        }.await()
    } == 1

    override fun getAll() : List<ContentItem> = runBlocking {

        GlobalScope.async(dispatcher) {
            queryAll()
        }.await()
    }


    override fun deleteById(id: Long)  {

        runBlocking {
            GlobalScope.async(dispatcher) {
                deleteDirect(id)
            }.await()
        }
    }

    override fun deleteAll() {

        runBlocking {
            GlobalScope.async(dispatcher) {
                deleteAllDirect()
            }.await()
        }
    }

    private fun insertDirect(item: ContentItem) : Long {
        return database.getDownloadItemDao().insert(item)
    }

    /**
     * Lookup uses item.id only, so the item's other fields do not affect the result.
     */
    private fun existsDirect(item: ContentItem) : Int {
        return database.getDownloadItemDao().exists(item.id)
    }

    private fun queryAll() : List<ContentItem> {
        return database.getDownloadItemDao().getItemsOrdered("created_dateD2p")
    }

    private fun deleteDirect(id: Long) {
        database.getDownloadItemDao().deleteById(id)
    }

    private fun deleteAllDirect() {
        database.getDownloadItemDao().deleteAll()
    }


    companion object {
        private val TAG = LocalSourceImpl::class.java.simpleName
    }
}
