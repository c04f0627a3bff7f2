package com.melvero.mca.player;

final class UiDispatcher$15 implements Runnable {
	final UiDispatcher this$0;

	UiDispatcher$15(UiDispatcher this$0) {
		this.this$0 = this$0;
	}

	public final void run() {
		if (this.this$0.listenerRef != null && this.this$0.listenerRef.get() != null) {
			this.this$0.listenerRef.get();
		}
	}
}
