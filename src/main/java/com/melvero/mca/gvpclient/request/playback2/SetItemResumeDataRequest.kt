/*
 * Stores an item's resume position through the playback service and expects a Boolean back. Item
 * id, type and time are always sent, while audio and subtitle codes are added only when they are
 * non-null. Failures are retried with the shared maxRetries count and a delay of 250.
 */
package com.melvero.mca.gvpclient.request.playback2

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.type.ItemType
import com.melvero.mca.gvpclient.request.GvpRequest
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy
import java.lang.reflect.Type
import org.codehaus.jackson.type.TypeReference

class SetItemResumeDataRequest(session: GvpSession, itemId: Long, itemType: ItemType, time: Int,
                                audioCode: String?,
                                subtitleCode: String?
) : TokenRequest<Boolean>(session) {

	init {
		url = "SetItemResumeData"
		path = "PlaybackService.svc/"

		params["itemId"] = itemId.toString()
		// The item type is sent as the string form of itemType.value(), not as the enum name.
		params["itemType"] = itemType.value().toString()
		params["time"] = time.toString()

		if (audioCode != null) {
			params["audioCode"] = audioCode
		}

		if (subtitleCode != null) {
			params["subtitleCode"] = subtitleCode
		}

		retryPolicy = DelayedRetryPolicy(GvpRequest.maxRetries, 250)
	}


    /**
     * The response is read as a GvpResponse wrapping a Boolean.
     */
    override fun getResponseType(): Type {
        return SetItemResumeDataTypeRef().type
    }


	class SetItemResumeDataTypeRef : TypeReference<GvpResponse<Boolean>>()

}
