/*
 * Builds the attribute-name strings for custom, channel and product requests, each by passing a
 * fixed list of names to ChannelIdParser.joinAlphabetical; JvmName lets Java call these as static
 * methods of AttributeNames.
 */
@file:JvmName("AttributeNames")

package com.melvero.mca.gvpclient.util

/**
 * To request another attribute, add its name to the matching argument list below.
 */
fun getCustomAttributeNames(): String {
    return ChannelIdParser.joinAlphabetical(
        "CA_DeviceTypes_IsStartOverEnabled",
        "CA_DeviceTypes_IsPlayback",
        "ca_channelmapnumber",
        "CA_DeviceTypes_Qualities",
        "CA_DeviceTypes_IsPvrManageable",
        "CA_DeviceTypes_isPvrPlayback",
        "ca_channelmaps")
}

fun getChannelAttributeNames(): String {
    return ChannelIdParser.joinAlphabetical(
        "pid",
        "name",
        "channelNumber",
        "dvr",
        "epglivechannelreferenceid",
        "CallLetter",
        "providerChannel",
        "lxdchannel",
        "images.Logo",
        "images.Icon",
        "AdvancedCDNServices",
        "DefaultLanguageOrders",
        "DistributorId"
    )
}

fun getProductAttributeNames(): String {
    return ChannelIdParser.joinAlphabetical(
        "ProductDependencies",
        "media"
    )
}
