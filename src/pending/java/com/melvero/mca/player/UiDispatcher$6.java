package com.melvero.mca.player;

final class UiDispatcher$6 implements Runnable {
	final UiDispatcher this$0;

	UiDispatcher$6(UiDispatcher this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reports loading to the listener if it is still reachable.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onLoading();
		}
	}
}
