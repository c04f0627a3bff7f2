/*
 * Requests a personal channel's contents from the channel service for one extension id. Before
 * delivery, it compacts the movies in every returned slot. The no-argument constructor leaves
 * path, url and params unset.
 */
package com.melvero.mca.gvpclient.request.channel

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.PersonalChannelContents
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import java.lang.reflect.Type
import org.codehaus.jackson.type.TypeReference

class PersonalChannelContentsRequest : TokenRequest<List<PersonalChannelContents>> {

	constructor()

	constructor(gvpSession: GvpSession, extensionId: Long) : super(gvpSession) {
		path = "ChannelService.svc/"
		url = "GetPersonalChannelContents"
		// The extension id is sent in its decimal string form.
		params["extensionId"] = extensionId.toString()
		priority = 0
		retryPolicy = DefaultRetryPolicy()
	}

	/**
	 * Compacts the movies of every slot, as the VoD catalogue requests do with theirs.
	 */
	override fun deliverResult(data: Any?) {
		(data as? List<*>)?.forEach { (it as? PersonalChannelContents)?.movies?.forEach { m -> ItaasVodCatalogItem.compact(m) } }
	}

    /**
     * The TypeReference subclass keeps the full generic type at runtime, including the GvpResponse
     * wrapper, for Jackson to parse into.
     */
    override fun getResponseType(): Type {
        return PersonalChannelContentsTypeRef().type
    }


    class PersonalChannelContentsTypeRef : TypeReference<GvpResponse<List<PersonalChannelContents>>>()

}
