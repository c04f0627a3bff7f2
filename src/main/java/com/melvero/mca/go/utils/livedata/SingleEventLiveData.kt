/*
 * Wraps each observer in a PendingObserver that holds a one-shot flag, and groups the wrappers by
 * LifecycleOwner. setValue raises the flag on every wrapper before the base class dispatches. A
 * wrapper forwards a value only if it can clear its flag, so a redelivery, such as on
 * re-activation after a stop, is swallowed. The removal overrides keep the owner map in step with
 * the base class's registrations.
 */
package com.melvero.mca.go.utils.livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

// Delivers each newly set value at most once to every registered observer.
class SingleEventLiveData<T> : MediatorLiveData<T>() {
	/**
	 * Per-owner sets are backed by ConcurrentHashMap, so setValue can walk them while other calls
	 * add or remove entries.
	 */
	private val observersByOwner: ConcurrentHashMap<LifecycleOwner, MutableSet<PendingObserver<in T>>> = ConcurrentHashMap()
	@MainThread
	override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
		// The base class registers this wrapper, not the caller's observer, so removal by the
		// original observer must search for its wrapper.
		val pendingObserver: PendingObserver<in T> = SingleEventLiveData.PendingObserver(observer)
		val observers: MutableSet<PendingObserver<in T>>? = observersByOwner.get(owner)
		if (observers != null) {
			observers.add(pendingObserver)
		}
		if (observers == null) {
			// The first observer for an owner creates that owner's set.
			val newSetFromMap: MutableSet<PendingObserver<in T>> = Collections.newSetFromMap(ConcurrentHashMap())
			newSetFromMap.add(pendingObserver)
			observersByOwner.put(owner, newSetFromMap)
		}
		super.observe(owner, pendingObserver)
	}

	override fun removeObservers(owner: LifecycleOwner) {
		// Drops every wrapper for the owner from the map before the base class unregisters them.
		observersByOwner.remove(owner)
		super.removeObservers(owner)
	}

	override fun removeObserver(observer: Observer<in T>) {
		for (observers in observersByOwner.entries) {
			// Matches the argument either as a wrapper itself or as the observer a wrapper holds.
			val removed: List<PendingObserver<in T>> = observers.value.filter { it == observer || it.wraps(observer) }
			if (observers.value.removeAll(removed)) {
				// An owner whose set becomes empty is removed, so later setValue calls do not
				// visit it.
				if (observers.value.isEmpty()) {
					observersByOwner.remove(observers.key)
				}
			}
			for (pendingObserver in removed) {
				super.removeObserver(pendingObserver)
			}
		}
		// Observers added through observeForever are not wrapped, so this call is what unregisters
		// them.
		super.removeObserver(observer)
	}

	@MainThread
	override fun setValue(t: T) {
		// Only wrappers registered through observe are flagged. A wrapper whose owner is inactive
		// keeps its flag and gets the latest value once when the owner becomes active again.
		for (observers in observersByOwner.entries) {
			for (observer in observers.value) {
				observer.pending.set(true)
			}
		}
		super.setValue(t)
	}

	private class PendingObserver<T> : Observer<T> {
		val pending: AtomicBoolean
		private val observer: Observer<T>

		constructor(observer: Observer<T>) {
			// The flag starts false, so an observer attached after a value was set does not
			// receive that value, only later ones.
			this.pending = AtomicBoolean(false)
			this.observer = observer
		}

		/**
		 * Compares by equality with the wrapped observer, which removeObserver uses to find the
		 * wrapper.
		 */
		fun wraps(observer: Observer<*>): Boolean = this.observer == observer

		// androidx.lifecycle.Observer
		override fun onChanged(t: T) {
			// compareAndSet clears the flag as it reads it, so two dispatches after one setValue
			// forward once. If two values are set before an inactive owner resumes, only the
			// latest is delivered, and only once.
			if (pending.compareAndSet(true, false)) {
				observer.onChanged(t)
			}
		}
	}
}
