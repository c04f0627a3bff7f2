package com.melvero.mca.go.utils

import com.melvero.mca.gvpclient.helpers.logging.Logger2

object ErrorLogger : Logger2 {

  @JvmStatic
  fun describe(o: Any?) {
    o.toString()
  }

  /**
   * The throwable is read only when there is one.
   */
  override fun log(tag: String, message: String, cause: Throwable?) {
    cause?.let { it }
  }
}
