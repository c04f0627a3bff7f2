package com.melvero.mca.player;

final class UiDispatcher$10 implements Runnable {
	final UiDispatcher this$0;
	private final int val$ms;

	UiDispatcher$10(UiDispatcher this$0, int i) {
		this.this$0 = this$0;
		this.val$ms = i;
	}

	/**
	 * Passes the progress in milliseconds captured at posting time, if the listener remains.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onProgress(this.val$ms);
		}
	}
}
