/*
 * Fills the inherited home layout with the child items of one catalog channel and skips the base
 * home's section requests. The channel id travels in the fragment arguments under "channelID".
 * initViews resolves the channel, setupListeners loads its subcategory items into the inherited
 * channel adapter and remembers which children are special channels, and onResume asks the catalog
 * manager to load those special channels before it downloads the visible ones.
 */
package com.melvero.mca.go.channelhome.fragments;

import android.os.Bundle;

import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.home.adapters.HomeChannelAdapter;
import com.melvero.mca.go.home.browse.BaseHomeFragment;
import com.melvero.mca.go.home.cards.CardBuilder;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento de la Home de un canal
 */
public class ChannelHomeFragment extends BaseHomeFragment {

	private final static String TAG = "a";
	
	private ItaasChannel channel;
	private List<Long> specialChannelIds;

	/**
	 * The id is kept in the arguments so that it survives recreation of the fragment.
	 */
	public static ChannelHomeFragment newInstance(long channelId){
		ChannelHomeFragment fragment = new ChannelHomeFragment();
		Bundle b = new Bundle();
		b.putLong("channelID", channelId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public final int getBottomPadding() {
		CardBuilder cardBuilder = new CardBuilder( getActivity() );
		// The bottom padding is the large margin that the card builder computes for this activity.
		return cardBuilder.largeMargin;
	}

	@Override
	public final void initViews() {
		long channelId = getArguments().getLong("channelID", -1);
		channel = ChannelCatalog.getInstance(getActivity()).getChannelById(channelId);
	}

	@Override
	public final void setupListeners() {
		// When the id is unknown the channel is null, and the adapter keeps whatever model it
		// already had.
		if( channel == null ) return;
		List<ItaasChannel> channels = ChannelCatalog.getInstance(getActivity()).getSubcategoryItems(channel.id);
		HomeChannelAdapter ch = channelAdapter;
		ch.clearModel();
		List<Long> channelIds = new ArrayList<Long>();
		if( channels!=null )
			for( ItaasChannel aux : channels ){
				ch.channels.add(aux);
				// Special children are collected for reloadChannels, except the adapter's catch-up
				// channel. Example: children 5 (special), 7 (plain) and 9 (special, with catch-up
				// id 9) give [5].
				if( aux.isSpecialChannel && aux.id != ch.catchupChannelId ){
					channelIds.add(aux.id);
				}
			}
		ch.addExtensionsToParents();
		ch.notifyDataSetChanged();
		specialChannelIds = channelIds;
	}

	@Override
	public final void reloadChannels() {
		// Nothing is requested before setupListeners has run, or when no special child exists.
		if( specialChannelIds!=null && !specialChannelIds.isEmpty() ){
			catalogManager.loadChannels(getActivity(), 
					specialChannelIds, 
					-1);
		}
	}

	@Override
	public final void refreshAllSections() {
		// no refrescamos nada
	}

	@Override
	public final void startDataRequests() {
		// no hacemos nada
	}

	@Override
	public final PlayerEventType getAnalyticsPage() {
		// The scroll analytics page depends on whether this channel is the catalog's catch-up
		// channel.
		return ChannelCatalog.getInstance(getActivity()).isCatchupChannel(channel)?PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_SCROLL:PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_SCROLL;
	}

	@Override
	public final void releaseResources() {
		// no hacemos nada
	}

	@Override
	public void onResume() {
		super.onResume();
		// Special channels are requested first, then the channels currently on screen are
		// downloaded.
		reloadChannels();
		downloadVisibleChannels();
	}

}
