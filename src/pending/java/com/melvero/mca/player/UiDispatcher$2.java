package com.melvero.mca.player;

final class UiDispatcher$2 implements Runnable {
	final UiDispatcher this$0;

	UiDispatcher$2(UiDispatcher this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reports a finished seek to the listener if it is still reachable.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onSeekComplete();
		}
	}
}
