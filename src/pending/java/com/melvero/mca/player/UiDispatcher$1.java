package com.melvero.mca.player;

final class UiDispatcher$1 implements Runnable {
	final UiDispatcher this$0;
	private final boolean val$initialized;

	UiDispatcher$1(UiDispatcher this$0, boolean z) {
		this.this$0 = this$0;
		this.val$initialized = z;
	}

	/**
	 * Delivers the DRM init result captured at posting time. It is skipped if the listener is
	 * gone.
	 */
	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get().onDrmInitialized(this.val$initialized);
		}
	}
}
