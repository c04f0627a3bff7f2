/*
 * Int extensions comparing a raw forbidden-technology code by exact equality, so 3 satisfies
 * isTotalBlocked but neither isWifiForbidden nor isDataForbidden.
 */
@file:JvmName("ForbiddenTechnologyTypeKt")

package com.melvero.mca.gvpclient.model.type

fun Int.isTotalBlocked(): Boolean = this == ForbiddenTechnologyType.MN_AND_WIFI.value
fun Int.isWifiForbidden(): Boolean = this == ForbiddenTechnologyType.WIFI.value
fun Int.isDataForbidden(): Boolean = this == ForbiddenTechnologyType.MN.value
