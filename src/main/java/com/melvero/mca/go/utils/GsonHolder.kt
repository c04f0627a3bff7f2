/*
 * One shared Gson with default settings, exposed as a static field to Java callers.
 */
package com.melvero.mca.go.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {

  @JvmStatic
  val gson: Gson = GsonBuilder()
    .create()
}
