/*
 * Turns Retrofit's two callbacks into three outcomes. A successful (2xx) response goes to
 * onSuccess, HTTP 403 goes to onUnauthorized, and a transport failure or any other status goes to
 * onError. Subclasses must implement onSuccess and may override the rest.
 */
package com.melvero.mca.aura.api

import com.melvero.mca.aura.utils.log.Logger2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ApiCallback<T> : Callback<T> {

    final override fun onFailure(call: Call<T>, throwable: Throwable) {
        Logger2.log(TAG, "[onFailure] ${throwable.message}")
        // A transport failure has no response, so null is passed; it always reaches onError and
        // never onUnauthorized.
        dispatchResponse(null)
    }

    final override fun onResponse(call: Call<T>, response: Response<T>) {
        Logger2.log(TAG,"[onResponse] response: ${response.code()}")
        if (response.isSuccessful) {
            onSuccess(response)
        } else {
            dispatchResponse(response)
        }
    }

    abstract fun onSuccess(response: Response<T>)

    open fun onError(response: Response<T>?) {
        // Do nothing by default, but can be overriden by subclass.
    }

    open fun onUnauthorized() {
        // Do nothing by default, but can be overriden by subclass.
    }

    open fun dispatchResponse(response: Response<T>?) {
        if (response != null && response.code() == 403) {
            onUnauthorized()
        } else {
            onError(response)
        }
    }

    companion object {
        private const val TAG = "AuraCallback"
    }
}
