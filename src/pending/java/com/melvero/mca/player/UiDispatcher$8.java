package com.melvero.mca.player;

final class UiDispatcher$8 implements Runnable {
	final UiDispatcher this$0;

	UiDispatcher$8(UiDispatcher this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reports that playback finished, if the listener is still reachable.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onFinished();
		}
	}
}
