/*
 * Builds the live card footer text: the footer link string, then the channel's title, or a
 * fallback name when the channel is null.
 */
@file:JvmName("LiveFooterText")

package com.melvero.mca.go.utils.adapters

import android.content.Context
import cl.movistarplay.R
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel

fun buildLiveFooter(context: Context, channel: ItaasChannel?): String {
    var dataText: String

    if (null == channel) {
        // The fallback is the second entry of the menu array.
        val channelName = context.resources.getStringArray(R.array.menu_array_with_live_ott)
        dataText = "${context.getString(R.string.card_live_footer_link)} ${channelName[1]}"
    } else {
        dataText = "${context.getString(R.string.card_live_footer_link)} ${channel.title}"
    }

    return dataText
}
