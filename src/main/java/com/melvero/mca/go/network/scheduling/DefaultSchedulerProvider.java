/*
 * Supplies RxJava's shared I/O scheduler for background work and the Android main-thread scheduler
 * for delivering results to the UI.
 */
package com.melvero.mca.go.network.scheduling;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class DefaultSchedulerProvider implements SchedulerProvider {

	@Override
	public final Scheduler ioScheduler() {
		return Schedulers.io();
	}

	@Override
	public final Scheduler mainThreadScheduler() {
		return AndroidSchedulers.mainThread();
	}
}
