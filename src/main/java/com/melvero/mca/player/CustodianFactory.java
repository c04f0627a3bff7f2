/*
 * Builds a Custodian player: it switches logging to NONE and makes one static call before the
 * instance is created, in that order.
 */
package com.melvero.mca.player;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.insidesecure.drm.agent.downloadable.custodian.android.LogLevel;

public final class CustodianFactory {

	public static CustodianPlayer createPlayer() {
		Custodian.setLogLevel(LogLevel.NONE);
		com.b.a.c.e.c_2.f();
		return Custodian.createCustodianPlayerInstance();
	}
}
