/*
 * Turns EPG broadcast events into calls on a LiveScheduleManager. An END event, when channel
 * loading has not failed, leads to one of three outcomes, picked by the request action: report no
 * contents, start the schedule download, or load schedules from the database. An ERROR event leads
 * to the failure panel or to a no-contents message.
 */
package com.melvero.mca.go.home.managers.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.cache.EpgManager;

public final class EpgReceiver extends BroadcastReceiver
{

	final LiveScheduleManager manager;

	public EpgReceiver(LiveScheduleManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getExtras() != null)
		{
			// The event type comes from the "EPGEvent" extra; if it or the action is missing, the
			// broadcast is ignored.
			EpgManager.EpgEventType type = (EpgManager.EpgEventType) intent.getExtras().get("EPGEvent");
			String action = intent.getAction();

			if (action == null || type == null)
			{
				return;
			}

			// An END event that arrives while channelsFailed is set matches neither branch, so
			// nothing is reported for it.
			if (type.equals(EpgManager.EpgEventType.END) && !EpgManager.peekInstance().channelsFailed)
			{
				switch (action)
				{
					// A finished personal-channel request matters only when it leaves the EPG
					// empty; otherwise nothing is reported for it.
					case "com.melvero.mca.gvpclient.request.epg.personalchannels":
					{
						// no contents for user
						if (EpgManager.peekInstance().isEpgEmpty())
						{
							this.manager.notifyError(R.string.card_live_no_contents);
							return;
						}
						break;
					}
					case "com.melvero.mca.gvpclient.request.epg.channels":
					{
						this.manager.downloadPagedSchedules(context);
						break;
					}
					case "com.melvero.mca.gvpclient.request.epg.liveschedules":
					{
						// schedule finished
						if (!GvpConfigManager.INSTANCE.isRecommendationEnabled())
						{
							// With recommendations enabled, schedules come from the server request
							// started by downloadPagedSchedules, so the database is read only when
							// they are disabled.
							this.manager.loadSchedulesFromDatabase();
						}
					}
					default:
						break;
				}
			}
			else if (type.equals(EpgManager.EpgEventType.ERROR))
			{
				switch (action)
				{
					case "com.melvero.mca.gvpclient.request.epg.personalchannels":
					case "com.melvero.mca.gvpclient.request.epg.channels":
					{
						// epg failed
						this.manager.notifyOnFailure(true);
						break;
					}
					case "com.melvero.mca.gvpclient.request.epg.liveschedules":
					{
						// A schedule failure with an empty EPG is shown as no contents rather than
						// as the failure panel.
						if (EpgManager.peekInstance().isEpgEmpty())
						{
							this.manager.notifyError(R.string.card_live_no_contents);
						}
						else
						{
							this.manager.notifyOnFailure(true);
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
