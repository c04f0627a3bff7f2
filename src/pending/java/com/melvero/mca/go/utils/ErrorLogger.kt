package com.melvero.mca.go.utils

import arrow.core.None
import arrow.core.Option
import arrow.core.Some

object ErrorLogger : Logger2 {

  @JvmStatic
  fun describe(o: Any?) {
    o.toString()
  }

  /**
   * The throwable is read only when the option is Some; None passes through with nothing to read.
   */
  override fun log(tag: String, message: String, option: Option<Throwable>) {
    when (option) {
      is Some -> option.t
      is None -> {}
    }
  }
}
