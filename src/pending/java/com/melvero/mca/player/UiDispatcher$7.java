package com.melvero.mca.player;

final class UiDispatcher$7 implements Runnable {
	final UiDispatcher this$0;

	UiDispatcher$7(UiDispatcher this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reports that buffering started, if the listener is still reachable.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onBufferingStarted();
		}
	}
}
