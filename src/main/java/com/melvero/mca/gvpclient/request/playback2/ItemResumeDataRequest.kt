/*
 * Fetches one page of the user's item resume data from the playback service. Page and page size
 * are handled by the paginated base, and retries use a DelayedRetryPolicy with its default
 * settings.
 */
package com.melvero.mca.gvpclient.request.playback2

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.ItemResumeData
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.PaginatedRequest
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy
import java.lang.reflect.Type
import org.codehaus.jackson.type.TypeReference

class ItemResumeDataRequest(session: GvpSession, page: Int, pageSize: Int) : PaginatedRequest<ItemResumeData>(session, page, pageSize) {

	init {
		url = "GetUserItemsResumeData"
		path = "PlaybackService.svc/"
		priority = 0
		retryPolicy = DelayedRetryPolicy()
	}


    /**
     * The response is read as a GvpResponse holding a paginated list of resume entries.
     */
    override fun getResponseType(): Type {
        return ItemResumeDataTypeRef().type
    }


	class ItemResumeDataTypeRef : TypeReference<GvpResponse<GVPPaginatedList<ItemResumeData>>>()

}
