package com.melvero.mca.gvpclient.helpers

import com.melvero.mca.gvpclient.util.join

/** This text Base64-encoded through the bound encoder (util's encode). */
fun String.encode(): String = com.melvero.mca.gvpclient.util.encode(this)

/** This text URL-encoded through the bound encoder (util's decode). */
fun String.decode(): String = com.melvero.mca.gvpclient.util.decode(this)

/** "first<separator>second". */
fun <A, B> Pair<A, B>.joinPair(separator: String): String = join(separator)
