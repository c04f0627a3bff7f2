package com.melvero.mca.player;

import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.AcquireRightsAsyncCallback;

final class VisualOnPlayer$1 implements AcquireRightsAsyncCallback {
	final VisualOnPlayer this$0;

	VisualOnPlayer$1(VisualOnPlayer this$0) {
		this.this$0 = this$0;
	}

	/**
	 * onRightsAcquired runs for every result, whatever its error status. A null result would throw
	 * before reaching it.
	 */
	@Override
	public final void a(AcquireRightsAsyncResult result) {
		String completedMsg = "[acquireRightsAsyncCompleted] " + result;
		String statusMsg = "[acquireRightsAsync] status=" + result.mCustodianError;
		this.this$0.onRightsAcquired();
	}
}
