package com.melvero.mca.player;

final class UiDispatcher$14 implements Runnable {
	final UiDispatcher this$0;
	private final boolean val$loadingChanged;

	UiDispatcher$14(UiDispatcher this$0, boolean z) {
		this.this$0 = this$0;
		this.val$loadingChanged = z;
	}

	/**
	 * Forwards the captured loading flag. Nothing happens once the listener has been collected.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onLoadingChanged(this.val$loadingChanged);
		}
	}
}
