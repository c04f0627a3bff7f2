/*
 * Int extensions testing a raw blackout target code for equality with the OTT or IPTV value.
 */
@file:JvmName("BlackoutTargetTypeKt")

package com.melvero.mca.gvpclient.model.type

fun Int.isOttBlackoutTarget(): Boolean = this == BlackoutTargetType.OTT.value
fun Int.isIptvBlackoutTarget(): Boolean = this == BlackoutTargetType.IPTV.value
