/*
 * Callback that receives a single boolean outcome and can be written as a lambda.
 */
package com.melvero.mca.gvpclient.database

fun interface ResultListener {
    fun onResult(result: Boolean)
}
