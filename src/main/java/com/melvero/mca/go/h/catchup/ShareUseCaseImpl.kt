/*
 * Shares a VoD item through ShareHelper by wrapping it in a SharedItem adapter. The injected
 * Context is cast to Activity, so it must be an Activity or the cast throws a ClassCastException.
 */
package com.melvero.mca.go.h.catchup

import android.app.Activity
import android.content.Context
import com.melvero.mca.go.share.ShareHelper
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.interfaces.SharedItem
import com.melvero.mca.gvpclient.model.type.MovieType

class ShareUseCaseImpl constructor(
    private val context: Context
) : ShareUseCase {

    override fun invoke(item: BFFVoDItem) {
        ShareHelper.shareItem(context as Activity, ShareItemAdapter(item))
    }

    private class ShareItemAdapter(
        private val item: BFFVoDItem
    ) : SharedItem {
        override fun getMovieType(): MovieType {
            // The movie type is derived from the item's pid.
            return MovieType.fromPid(item.pid)
        }

        override fun getId(): Long {
            return item.id
        }

        override fun getTitle(): String? {
            return item.title
        }

        override fun getShortDescription(): String? {
            return item.description
        }

        /**
         * The series name reuses the item's title.
         */
        override fun getSerieName(): String? {
            return item.title
        }
    }

    companion object {
        private val TAG = ShareUseCaseImpl::class.java.simpleName
    }
}
