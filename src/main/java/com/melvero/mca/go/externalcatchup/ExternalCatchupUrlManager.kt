/*
 * Looks up an external catchup URL for one content PID and reports it through a ResultCallback2.
 * fetchExternalCatchupUrl wraps the PID in a one-element list and runs a paginated related-content
 * request through the configured client. On a non-empty page it passes the items and the client's
 * device type to findExternalUrl. A missing client, a null or empty page and a request failure all
 * end in onEmpty. A non-empty page always goes to onResult, even when no URL matched and the
 * result is null.
 */
package com.melvero.mca.go.externalcatchup

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.h.e.b.callbacks.ResultCallback2
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.itaas.ItaasRelatedContent
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.related.RelatedContentRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * Class handling external catchup playback calls.
 */
object ExternalCatchupUrlManager {

    // Log tag
    private val tag: String = ExternalCatchupUrlManager::class.java.simpleName

    /**
     * It is intended to launch fetch external catchup URL call, and notify the result via the given
     * [callback].
     * @param pid content PID
     * @param callback the callback for result
     */
    fun fetchExternalCatchupUrl(pid: String, callback: ResultCallback2) {
        val pids = ArrayList<String>() as MutableList<String>
        pids.add(pid)

        // Without a client no request is sent, and the caller gets onEmpty at once.
        val client = GvpConfigManager.getClient()

        if (client != null) {
            GVPClient.executePaginated(
                RelatedContentRequest.createNormal(
                    client,
                    pids
                ),
                // 3 hours
                10800000L,
                true,
                object : GvpRequestListener<GVPPaginatedList<ItaasRelatedContent>>() {

                    override fun onGvpRequestSuccess(gvpPaginatedList: GVPPaginatedList<ItaasRelatedContent>?) {
                        if (gvpPaginatedList != null && !gvpPaginatedList.list.isNullOrEmpty()) {
                            val list = mutableListOf<ItaasRelatedContent>()
                            list.addAll(gvpPaginatedList.list)

                            // client was checked non-null before the request started and is a
                            // captured val, so the assertion here holds.
                            val externalUrl: String? = findExternalUrl(pid, list, client!!.deviceTypeString)
                            callback.onResult(externalUrl)

                        } else {
                            callback.onEmpty()
                        }
                    }

                    // Failures are reported exactly like an empty result, so the callback cannot
                    // tell the two apart.
                    override fun onGvpRequestFailure(gvpException: GvpException?) {
                        callback.onEmpty()
                    }
                })
        } else {
            callback.onEmpty()
        }
    }

    /**
     * Considers only items whose source PID parses to the same channel id as channelPid and that
     * carry device types; within each kind of match a later item overwrites an earlier one.
     */
    fun findExternalUrl(channelPid: String, itaasRelatedContentList: List<ItaasRelatedContent>, deviceTypeString: String): String? {
        if(itaasRelatedContentList.isEmpty()) return null

        var deviceSpecifiedExternalSourceURL: String? = null
        var notDeviceSpecifiedExternalSourceURL: String? = null
        for (itaasRelatedContent in itaasRelatedContentList) {
            val srcId = ChannelIdParser.parseChannelId(itaasRelatedContent.sourcePid)
            val channelId = ChannelIdParser.parseChannelId(channelPid)

            if (channelId == srcId && itaasRelatedContent.content != null && itaasRelatedContent.content.attributes != null && itaasRelatedContent.content.attributes.deviceTypes != null) {
                // continue skips the fallback check, so one item never fills both slots.
                if (itaasRelatedContent.content.attributes.deviceTypes.contains(deviceTypeString)) {
                    deviceSpecifiedExternalSourceURL = itaasRelatedContent.content.publicUrl
                    continue
                }
                // Items listing the literal string "null" among their device types feed the
                // fallback slot.
                if (itaasRelatedContent.content.attributes.deviceTypes.contains("null")) {
                    notDeviceSpecifiedExternalSourceURL = itaasRelatedContent.content.publicUrl
                }
            }
        }

        // If item A lists "null" and item B lists the device type, B's URL is returned whatever
        // the order; with only A it is A's URL, and with neither the result is null.
        return deviceSpecifiedExternalSourceURL ?: notDeviceSpecifiedExternalSourceURL
    }
}
