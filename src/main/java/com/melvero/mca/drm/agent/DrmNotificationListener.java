/*
 * Notification delegate for the Custodian library; both callbacks take an error and do nothing
 * with it.
 */
package com.melvero.mca.drm.agent;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;
import com.insidesecure.drm.agent.downloadable.custodian.android.notifications.NotificationDelegate;

public class DrmNotificationListener implements NotificationDelegate
{
	private static final String TAG = "f";

	@Override
	public void a(CustodianError response)
	{
	}

	@Override
	public void b(CustodianError response)
	{
	}
}
