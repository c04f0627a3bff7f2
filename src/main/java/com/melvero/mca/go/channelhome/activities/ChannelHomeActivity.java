/*
 * Shows the home screen of one channel. It reads a channel id from the launching intent, looks the
 * channel up in the catalog, puts its title on the toolbar and, on first creation only, adds a
 * ChannelHomeFragment for that id. The channel found in onCreate is then shared by back handling,
 * the drawer-navigation check and analytics, and it stays null when the id is missing or unknown.
 * A back press can reopen the same channel, move to the current drawer section, or fall back to
 * the default behaviour.
 */
package com.melvero.mca.go.channelhome.activities;

import android.content.Intent;
import android.os.Bundle;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channelhome.fragments.ChannelHomeFragment;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.drawer.items.DrawerItem;
import com.melvero.mca.go.common.util.ChannelNavigator;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.List;

/**
 * Clase de actividad Home Canal
 */
public class ChannelHomeActivity extends BaseActivity {

	private ItaasChannel channel = null;
	private String channelTitle = null;

	private final static String TAG = "ChannelHomeActivity";
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		Intent intent = getIntent();
		// -1 marks "no id". It is still passed to the fragment, which then runs its own catalog
		// lookup with -1.
		long channelID = -1;
		if( intent != null ){
			Bundle b  = getIntent().getExtras();
			if( b != null ){
				channelID = b.getLong("channelID", -1);
	            if( channelID!=-1 ){
	            	channel = ChannelCatalog.getInstance(this).getChannelById(channelID);
	            }
			}
			
		}
		
		
		if( channel != null ) channelTitle = channel.title;

		// updateamos toolbar
		updateToolbar(channelTitle);
		
		ChannelHomeFragment homeFrag = ChannelHomeFragment.newInstance(channelID);
		
		// The fragment is added only when there is no saved state, because a restored activity
		// gets its fragment back from the fragment manager and adding it again would stack a
		// second copy. The tag is the channel title, which may be null.
		if( savedInstanceState == null ) fragmentManager.beginTransaction()
		.add(R.id.content_fragment, homeFrag, channelTitle)
		.commit();
		
		trackChannelScreen();
		
	}

	@Override
	public void onBackPressed() {
		// The custom handling applies only when no player or VoD detail is on top and the channel
		// is not a drawer channel; in every other case the base class decides.
		if( !isPlayerActive() && !isVodDetailOnTop() && !usesDrawerNavigation() ){
			if( !GvpConfigManager.INSTANCE.isMainMenuSelectionEnabled() ){
				// si se pulsa back se abre el canal ya abierto
				openChannel(channel);
			} else {
				DrawerItem item = getCurrentDrawerItem();
				if( item != null ){
					// The default back runs only when the navigator reports that it could not move
					// to the section of the current drawer item.
					if( !ChannelNavigator.INSTANCE.navigateToSection(item.getSection(), channel) ){
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();			
		}
		
	}
	
	
	/**
	 * Sends two events for the same screen: a global CHANNEL event tagged "tiras" and a catch-up
	 * browse event. Both receive the channel, which may be null.
	 */
	private void trackChannelScreen(){
		Analytics.getInstance().trackEvent(new AnalyticsGlobalBuilder()
											  .setEvent(AnalyticsGlobalEvent.CHANNEL)
											  .setActivity(this)
											  .setChannel(channel, "tiras")
											  .build());
		
		AnalyticsTracker.trackCatchupEvent(this, 
				channel, 
				PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL);
	}

	@Override
	public final void onChannelsLoaded(List<Long> loadedChannelIds) {
		// Refreshes today's live schedules only for the ids that have just finished loading.
		EpgManager.getInstance(getApplicationContext()).updateSchedulesForLiveChannelsToday(loadedChannelIds, "com.melvero.mca.gvpclient.request.epg.liveschedules");
	}
	
	@Override
	public final boolean usesDrawerNavigation() {
		return ChannelCatalog.getInstance(getApplicationContext()).isDrawerChannel(channel);
	}

	@Override
	public final void onContentCleared() {
		// volvemos a mostrar el toolbar
		updateToolbar(channelTitle);
		// Once the overlaid content is cleared, the channel screen is visible again, so it is
		// tracked again.
		trackChannelScreen();
		
	}

	
}
