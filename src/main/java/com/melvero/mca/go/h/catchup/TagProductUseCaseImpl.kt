/*
 * Turns TagMovieManager's callback-based tagging into a suspending call that returns a ContentRef.
 * resolve starts the request and suspends. The private callback then records the new tag state in
 * UserContentManager and resumes with one of three results: an untag result, the tagged item's id,
 * or an empty ref after an error dialog.
 */
package com.melvero.mca.go.h.catchup

import android.content.Context
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.tagging.TagMovieManager
import com.melvero.mca.go.tagging.callbacks.TagProductListener
import com.melvero.mca.go.user.UserContentManager
import com.melvero.mca.gvpclient.model.SimpleItem
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.type.TagType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class TagProductUseCaseImpl(private val context: Context) : ContentRefResolver, KoinComponent {

    companion object {
        private val TAG = TagProductUseCaseImpl::class.java.simpleName
    }

    override suspend fun resolve( item: BFFVoDItem, type: TagType?, tag: Boolean ) : ContentRef =
            suspendCoroutine { continuation ->
                val callback = TagCallback( continuation, this, item, tag, type )
                // The tag flag picks the overload: true calls the four-argument tagMovie, while
                // false passes an extra true argument.
                if ( tag ) {
                    TagMovieManager.getInstance().tagMovie( context, item, type, callback )
                } else {
                    TagMovieManager.getInstance().tagMovie( context, item, type, true, callback )
                }
            }

    /**
     * Each resolve call creates its own callback, and its continuation can be resumed only once,
     * so a second callback on the same instance would throw.
     */
    private class TagCallback(
            private val continuation: Continuation<ContentRef>,
            private val owner: TagProductUseCaseImpl,
            private val item: BFFVoDItem,
            private val isMovieTag: Boolean,
            private val tagType: TagType?
    ) : TagProductListener {

        override fun onTagResult( tagType: TagType, result: Boolean? ) {
            UserContentManager.updateMovieTag( item.id, tagType, false )
            continuation.resume( UntagSuccessResult( item.id ) )
        }

        /**
         * The id here comes from the SimpleItem parameter, which shadows the BFFVoDItem field.
         */
        override fun onTagItem( tagType: TagType, item: SimpleItem ) {
            UserContentManager.updateMovieTag( item.id, tagType, true )
            continuation.resume( ContentIdRef( item.id ) )
        }

        /**
         * The owner reference gives access to the outer class's private context for the dialog.
         */
        override fun onTagError( tagType: TagType, errorCode: Int ) {
            AlertDialogHelper.showGenericError(owner.context)
            continuation.resume( EmptyContentRef )
        }
    }

    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }
}
