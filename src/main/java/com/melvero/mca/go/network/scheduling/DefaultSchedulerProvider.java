package com.melvero.mca.go.network.scheduling;

import io.reactivex.o;

public final class DefaultSchedulerProvider implements SchedulerProvider {

	@Override
	public final o ioScheduler() {
		// Both methods return a static lookup. No instance state is kept.
		return io.reactivex.h.a_2.b();
	}

	@Override
	public final o mainThreadScheduler() {
		return io.reactivex.a.b.a_2.a();
	}
}
