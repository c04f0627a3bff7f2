/*
 * Vertical EPG channel list whose rows each hold a horizontal pager of one channel's programs; it
 * relies on an EpgChannelAdapter as its adapter and a LinearLayoutManager as its layout manager.
 * The controller pushes a time with setTimestamp, which moves each visible row's pager and rebinds
 * the rest. Channel data comes in through setChannels and updateChannels. After setEPGController
 * wires the controller in, each time scrolling stops the list gathers the channels near the screen
 * whose programs are missing or do not cover the controller's timestamp, asks the controller to
 * load them, and reports the visible channel ids when they change.
 */
package com.melvero.mca.go.epg.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter2;
import com.melvero.mca.go.epg.controller.EPGController;
import com.melvero.mca.gvpclient.model.LiveChannel;

import java.util.ArrayList;
import java.util.List;

public class EPGRecyclerView extends RecyclerView{
	
	public EPGRecyclerView(Context context) {
		super(context);
	}

	public EPGRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EPGRecyclerView(Context context, AttributeSet attrs, int ds) {
		super(context, attrs, ds);
	}

	/**
	 * The adapter gets the timestamp first, so rows bound later use it. Then the rows on screen are
	 * moved, and the rows off screen, which the list may keep bound, are bound again with it.
	 */
	public final void setTimestamp( long newTimestamp, boolean animate) {
		
		/** Actualizamos valor de timestamp en el adapter */
		((EpgChannelAdapter) this.getAdapter()).currentTimestamp = newTimestamp;
		
		int firstVisibleItemPosition = getFirstVisiblePosition();
		int lastVisibleItemPosition = getLastVisiblePosition(); 
		
		/* mueve las filas al nuevo timestamp  */
		int i = firstVisibleItemPosition;
		while (i <= lastVisibleItemPosition) {
			// Child views are indexed from the first visible row, so adapter position i is child i
			// - first.
			View currentView = this.getChildAt(i - firstVisibleItemPosition);
			
			if (currentView != null) {
				EPGViewPager currentViewPager = (EPGViewPager) currentView.findViewById(R.id.viewpager_epg_list);

				/** Si el viewpager esta presente le asignamos el nuevo timestamp */
				if (currentViewPager != null){
					currentViewPager.setCurrentTimestamp(newTimestamp, animate);
				}	
			}
			i++;
		}
		// This rebinds positions 0..first-1. With 20 items and rows 3..8 visible, it rebinds 0..2,
		// and the next call rebinds 9..19 (start 9, count 20 - 8 - 1 = 11).
		getAdapter().notifyItemRangeChanged(0, firstVisibleItemPosition);
		getAdapter().notifyItemRangeChanged(lastVisibleItemPosition + 1, getAdapter().getItemCount() - lastVisibleItemPosition - 1);
	}
	
	public final EpgChannelAdapter getEpgAdapter() {
		return (EpgChannelAdapter) this.getAdapter();
	}
	
	public final int getFirstVisiblePosition() {
		return ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
	}
	
	public final int getLastVisiblePosition() {
		return ((LinearLayoutManager) this.getLayoutManager()).findLastVisibleItemPosition();
	}
	
	public final List<Long> getVisibleChannelIds() {
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		// When no row counts as last visible (-1), the range is taken as 15 rows from the first.
		if (last == -1) last = first + 15;
		return getEpgAdapter().getChannelIdsInRange(first, last);
	}
	
	public final List<Long> getPreloadChannelIds() {
		// The range reaches 5 rows past each edge of the screen, clamped to the list. With 12
		// items and rows 2..10 visible, first becomes 0 (2 - 5 clamped) and last becomes 11 (15
		// clamped to the last position).
		int first = getFirstVisiblePosition() - 5;
		if (first < 0) first = 0;
		int last = getLastVisiblePosition();
		if (last == -1) last = first + 5;
		int max = getEpgAdapter().getItemCount() - 1;
		last = last + 5 > max ? max : last + 5;
		return getEpgAdapter().getChannelIdsInRange(first, last);
	}
	
	public void setEPGController(final EPGController controller) {
		// Clearing first keeps a single listener, so calling this again does not make each scroll
		// stop trigger duplicate loads.
		this.clearOnScrollListeners();
		
		/** Agregamos el scroll listener que disparara el update de la data de las grillas */
		this.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Work is done only once scrolling stops, not on every scroll frame. It uses the
				// same widened range as getPreloadChannelIds.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					EPGRecyclerView epgList = controller.recyclerView;
					long timestamp = controller.currentTimestamp;
					int first = epgList.getFirstVisiblePosition() - 5;
					if (first < 0) first = 0;
					int last = epgList.getLastVisiblePosition();
					if (last == -1) last = first + 5;
					int max = epgList.getEpgAdapter().getItemCount() - 1;
					last += 5;
					if (last > max) last = max;
					EpgChannelAdapter epgAdapter = epgList.getEpgAdapter();

					/* Canales sin programas o cuya programacion no cubre el timestamp actual */
					List<Long> outdatedChannelIds = new ArrayList<Long>();
					// The bounds checks keep i inside the adapter even when max is -1 on an empty
					// list.
					for (int i = first; i >= 0 && i <= last && i < epgAdapter.getItemCount(); i++) {
						LiveChannel channel = epgAdapter.channels.get(i);
						if (channel != null && channel.id != -1L) {
							EpgChannelAdapter2 pagerAdapter = epgAdapter.pagerAdapters.get(channel.id);
							// A channel is outdated when it has no pager adapter, no schedules, or
							// only one schedule with id -1. Otherwise it is outdated when its
							// first start is after the timestamp or its last end is before it; for
							// example, schedules covering 10:00 to 14:00 with a timestamp of
							// 15:00.
							if (pagerAdapter != null && pagerAdapter.getCount() != 0
									&& (pagerAdapter.getCount() != 1 || pagerAdapter.getSchedule(0).id != -1L)) {
								if (pagerAdapter.getCount() > 0) {
									long startTime = pagerAdapter.getSchedule(0).startTime;
									long endTime = pagerAdapter.getSchedule(pagerAdapter.getCount() - 1).endTime;
									if (startTime > timestamp || endTime < timestamp) {
										outdatedChannelIds.add(channel.id);
									}
								}
							} else {
								outdatedChannelIds.add(channel.id);
							}
						}
					}
					controller.updatePrograms(outdatedChannelIds);

					List<Long> currentChannelIds = controller.recyclerView.getVisibleChannelIds();
					// The channels are tracked only when the visible ids differ from those last
					// stored on the controller. While controller.channelIds is null, nothing is
					// tracked or stored.
					if (currentChannelIds != null && controller.channelIds != null && !DeviceUtils.areListsEqual(controller.channelIds, currentChannelIds)) {
						AnalyticsTracker.trackEpgChannels(controller.activity.getApplicationContext(), currentChannelIds);
						controller.channelIds = currentChannelIds;
					}
				}
			}

			@Override
			public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});
		
		/** Finalmentre setteamos el listener desde donde se "listen" los eventos de filtrado (vista con eventos)	*/	
		getEpgAdapter().filterListener = controller;
	}
	
	public final void refresh() {
		getEpgAdapter().notifyDataSetChanged();
	}

	public final void updateChannels(List<LiveChannel> newChannels, boolean reset) {
		if (reset) {
			final List<Long> ids = new ArrayList<Long>();
			for (LiveChannel channel : newChannels)
				ids.add(channel.id);
			// On reset, programs are dropped for every channel missing from the new list before
			// the new programs are applied.
			getEpgAdapter().clearProgramsExcept(ids);
		}
		getEpgAdapter().updatePrograms(newChannels);
	}
	
	public void setChannels(List<LiveChannel> newChannels) {
		EpgChannelAdapter epgAdapter = getEpgAdapter();
		// A null or empty list leaves the adapter's channels as they are.
		if (newChannels != null && newChannels.size() > 0) {
			List<LiveChannel> channels = new ArrayList<LiveChannel>(newChannels);
			if (epgAdapter.channels != null) {
				// The existing list is cleared and refilled instead of replaced, so anything
				// holding a reference to it sees the new channels.
				epgAdapter.channels.clear();
			} else {
				epgAdapter.channels = new ArrayList<LiveChannel>();
			}
			epgAdapter.channels.addAll(channels);

			// Pager adapters are created only when none exist yet, so later calls keep the
			// existing ones. Channels with id -1 get no pager adapter.
			if (epgAdapter.pagerAdapters.size() == 0) {
				for (int i = 0; i < channels.size(); i++) {
					LiveChannel channel = channels.get(i);
					if (channel.id != -1)
						epgAdapter.createPagerAdapter(channel);
				}
			}
		}
	}
	
}
