/*
 * Helpers that attach an observer after clearing an earlier registration, so repeated calls do not
 * stack observers. A third helper wraps any LiveData in a SingleEventLiveData.
 */
package com.melvero.mca.go.utils.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

object LiveDataUtils {
	fun <T> observeFresh(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
		// This removes every observer the owner has on this data, not only the one passed in.
		data.removeObservers(owner)
		data.observe(owner, observer)
	}

	fun <T> observeForeverFresh(data: LiveData<T>?, observer: Observer<T>) {
		if (data != null) {
			// Removing before adding means a second call with the same observer still leaves one
			// registration. A null data does nothing.
			data.removeObserver(observer)
			data.observeForever(observer)
		}
	}

	fun <T> toSingleEventLiveData(data: LiveData<T>): LiveData<T> {
		val liveData: SingleEventLiveData<T> = SingleEventLiveData()
		// Each source value is passed through the mediator's setValue, which in
		// SingleEventLiveData marks its observers pending. MediatorLiveData observes the source
		// only while the result has active observers.
		liveData.addSource(data, object : Observer<T> {
			override fun onChanged(t: T) {
				liveData.setValue(t)
			}
		})
		return liveData
	}
}
