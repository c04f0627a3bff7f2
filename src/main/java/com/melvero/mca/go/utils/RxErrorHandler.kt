/*
 * Global RxJava error consumer: it unwraps UndeliverableException, ignores I/O and interruption
 * errors, passes null-pointer, argument and state errors to the current thread's
 * uncaught-exception handler, and rethrows nothing else.
 */
package com.melvero.mca.go.utils

import com.melvero.mca.go.application.PayTVApplication
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import java.io.IOException
import java.net.SocketException

object RxErrorHandler : Consumer<Throwable?> {
  override fun accept(throwable: Throwable?) {
    // UndeliverableException wraps an error that had no subscriber left to receive it, so its
    // cause decides the branch.
    val error = if (throwable is UndeliverableException) {
      throwable.cause
    } else {
      throwable
    }
    when (error) {
      is IOException,
      is SocketException,
      is InterruptedException -> { /* NO-OP */ }

      is NullPointerException,
      is IllegalArgumentException,
      is IllegalStateException -> Thread.currentThread().also { thread ->
        thread
          .uncaughtExceptionHandler
          .uncaughtException(thread, error)
      }

      else -> {
        PayTVApplication.TAG
      }
    }
  }
}
