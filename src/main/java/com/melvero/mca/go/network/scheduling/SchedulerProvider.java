/*
 * Abstracts where reactive work runs: one scheduler for I/O, one for the main thread.
 */
package com.melvero.mca.go.network.scheduling;

import io.reactivex.Scheduler;

public interface SchedulerProvider {

	Scheduler ioScheduler();

	Scheduler mainThreadScheduler();

}
