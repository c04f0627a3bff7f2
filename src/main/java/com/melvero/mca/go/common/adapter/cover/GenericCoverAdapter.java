/*
 * Cover adapter for mixed catalog rows that picks one of four cover layouts per item: live
 * schedule, catch-up (L7D), landscape VoD or plain VoD. getCustomViewType classifies each item,
 * createCustomViewHolder inflates the matching layout, and bindCustomViewHolder fills the cover
 * according to the holder's class. Cover taps go to detail listeners; by default these open the
 * content through ContentActions with a tracker built from the item's track id and position, and
 * the longer constructor replaces them. Live covers are remembered by item id once bound, so
 * refreshLiveCovers can redraw visible live rows in place.
 */
package com.melvero.mca.go.common.adapter.cover;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.L7DCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.LandscapeCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.LiveCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.VoDCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.cache.DistributorCache;
import com.melvero.mca.gvpclient.cache.ProducerCache;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.entities.DistributorEntity;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.ArrayList;
import java.util.List;

public class GenericCoverAdapter extends BaseCoverAdapter<ItaasGenericCatalogItem> {

	private static final String TAG = "d";
	
	private ArrayList<Subscription> subscriptions; 
	private VoDItemDetailListener vodListener;
	private L7DItemDetailListener l7dListener;
	private LiveScheduleDetailListener liveListener;
	private final EpgDatabase database;
	/**
	 * Maps a live item id to the cover layout it was last bound to. refreshLiveCovers reads this
	 * map to update covers without a full rebind.
	 */
	private LongSparseArray<LiveCoverLayout> liveLayouts = new LongSparseArray<>();
	
	public GenericCoverAdapter(Context context, List<Subscription> subscriptions, Breadcrumb trackerFactory) {
		super(context, trackerFactory);
		
		if (subscriptions != null) {
			// The list is copied; a null argument leaves the field null, and covers then receive
			// null.
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		}

		// One EPG database handle per adapter, passed to every live cover when it is bound or
		// refreshed.
		database = new EpgDatabase(context);

		// The default listeners route taps to the open methods above, which add a tracker for the
		// tapped position.
		vodListener = (item, viewIndex, contentType) ->
				openVoD(item, viewIndex, contentType);

		liveListener = (schedule, viewIndex, contentType) ->
				openLive(schedule, viewIndex, contentType);

		l7dListener = (item, viewIndex, contentType) ->
				openL7D(item, viewIndex, contentType);
	}


	private void openVoD(VoDItem item, int viewIndex, ContentType contentType) {
		ContentActions.showVodItem(item,
				createTracker(item.getTrackID(), viewIndex, contentType));
	}

	private void openLive(LiveSchedule schedule, int viewIndex, ContentType contentType) {
		ContentActions.showLiveSchedule(schedule,
				createTracker(schedule.getTrackID(), viewIndex, contentType));
	}

	private void openL7D(L7DItem item, int viewIndex, ContentType contentType) {
		ContentActions.showL7DItem(item,
				createTracker(item.getTrackID(), viewIndex, contentType));
	}

	public GenericCoverAdapter(Context context, List<Subscription> subscriptions, VoDItemDetailListener vodListener, L7DItemDetailListener l7dListener, LiveScheduleDetailListener liveScheduleListener, Breadcrumb trackerFactory) {
		// Chains to the first constructor and then overwrites its default listeners. Null
		// arguments are stored as given.
		this(context, subscriptions, trackerFactory);
		this.vodListener = vodListener;
		this.l7dListener = l7dListener;
		this.liveListener = liveScheduleListener;
	}
	
	@Override
	protected final int getCustomViewType(int position) {
		
		// The order of checks matters. A null or placeholder row falls back to plain VoD (3). A
		// pid containing "LSC" means live (2) and is tested before catch-up (6). After that, any
		// editorial or landscape image means landscape (4). Example: a NETWORK_CATCHUP item whose
		// pid contains "LSC" still gets 2.
		ItaasGenericCatalogItem genericItem = getItemAt(position);
		if( genericItem == null )			return 3;
										    					// live
		else if( genericItem.pid.contains("LSC") )					return 2;
																// l7d
		else if( genericItem.getCommercializationType() == CommercializationType.NETWORK_CATCHUP ) 	return 6;
																// vod con imagen editorial
		else if( genericItem.getEditorialImageUrl() != null ||
					genericItem.getLandscapeCoverImageUrl() != null ) return 4;
																// vod sin imagen editorial
		else														return 3;

	}
	
	@Override
	public final void bindCustomViewHolder( BaseViewHolder viewHolder, int position ) {

		// Dispatch goes by holder class rather than view type, so it relies on
		// createCustomViewHolder pairing each type with its holder. Each branch casts the item to
		// the interface its layout expects.
		if( viewHolder instanceof LandscapeViewHolder ){
			// vod con imagen primaria
			VoDItem item = (VoDItem) getItemAt(position);
			if( item == null ) return;
			
			// obtenemos el productor
			ItaasCompanyProducer producer = ProducerCache.getProducer(item.getProviderId());
			
			((LandscapeViewHolder) viewHolder).cover.reset();
			((LandscapeViewHolder) viewHolder).cover.setView(item, producer, coverSize, false, vodListener, subscriptions, position, ContentType.ALL);
			
		} else if( viewHolder instanceof VoDViewHolder ){
			
			// vod sin imagen primaria
			VoDItem item = (VoDItem) getItemAt(position);
			if( item == null ) return;
			
			// obtenemos el productor
			ItaasCompanyProducer producer = ProducerCache.getProducer(item.getProviderId());
			
			// The cover is resized on every bind, because a recycled holder may come from before a
			// resizeCovers call.
			int size = coverSize;
			((VoDViewHolder) viewHolder).cover.clearViews();
			((VoDViewHolder) viewHolder).cover.setSize(size);
			((VoDViewHolder) viewHolder).cover.setView(item, producer, false, vodListener, subscriptions, position, ContentType.ALL);
		} else if( viewHolder instanceof LiveViewHolder ) {

			LiveSchedule item = (LiveSchedule) getItemAt(position);
			if( item == null ) {
				return;
			}

			int size = coverSize;
			
			((LiveViewHolder) viewHolder).cover.clearCover(LiveCoverLayout.coverBackgroundColor);
			((LiveViewHolder) viewHolder).cover.setSize(size);
			((LiveViewHolder) viewHolder).cover.setView(item, item.channelMode, database, liveListener, position, ContentType.ALL);
			// Registers the layout under the live item's id, replacing any earlier entry for that
			// id.
			liveLayouts.put(item.id, ((LiveViewHolder)viewHolder).cover);
		} else if( viewHolder instanceof L7DViewHolder ){
			
			// l7d
			L7DItem item = (L7DItem) getItemAt(position);
			if( item == null ) return;
			
			// obtenemos el distribuidor
			DistributorEntity distributor = DistributorCache.getDistributor(item.getDistributor());
			
			((L7DViewHolder) viewHolder).cover.reset();
			((L7DViewHolder) viewHolder).cover.setView(item, distributor, coverSize, false, l7dListener, subscriptions, position, ContentType.ALL);
			
		}

	}
	
	@Override
	public final BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {
		
		// Types 2, 3, 4 and 6 match the values from getCustomViewType; any other value returns
		// null.
		switch (viewType) {
			case 2:
				View liveView = inflater.inflate(R.layout.item_cover_live, parent, false);
				return new LiveViewHolder(liveView);
			case 3:
				View view = inflater.inflate(R.layout.item_cover_vod, parent, false);
				return new VoDViewHolder(view);
			case 4:
				View landView = inflater.inflate(R.layout.item_cover_landscape, parent, false);
				return new LandscapeViewHolder(landView);
			case 6:
				View l7dView = inflater.inflate(R.layout.item_cover_l7d, parent, false);
				return new L7DViewHolder(l7dView);
			default:
				return null;
		}

	}

	
	public final void setSubscriptions(ArrayList<Subscription> subscriptions) {
		
		// A non-null list is copied and null clears the field; every row is then rebound so that
		// covers receive the new list.
		if( subscriptions!=null ){
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		} else {
			 this.subscriptions = null;
		}
		
		notifyDataSetChanged();
	}
	
	// --------------------------------- View Holders --------------------------------- //
	

	public static final class VoDViewHolder extends BaseViewHolder {

		public VoDCoverLayout cover;

		public VoDViewHolder(View itemView) {
			super(itemView);
			// Looks up the cover widget inside the inflated row layout once, when the holder is
			// created.
			cover = (VoDCoverLayout) itemView.findViewById(R.id.widget_cover_vod);
		}
	}
	
	public static final class LiveViewHolder extends BaseViewHolder {

		public LiveCoverLayout cover;

		public LiveViewHolder(View itemView) {
			super(itemView);
			cover = (LiveCoverLayout) itemView.findViewById(R.id.widget_cover_live);
		}
	}
	
	public static final class LandscapeViewHolder extends BaseViewHolder {

		public LandscapeCoverLayout cover;

		public LandscapeViewHolder(View itemView) {
			super(itemView);
			cover = (LandscapeCoverLayout) itemView.findViewById(R.id.widget_cover_landscape);
		}
	}
	
	public static final class L7DViewHolder extends BaseViewHolder {

		public L7DCoverLayout cover;

		public L7DViewHolder(View itemView) {
			super(itemView);
			cover = (L7DCoverLayout) itemView.findViewById(R.id.widget_cover_l7d);
		}
	}

	public final void refreshLiveCovers(int firstVisiblePosition, int lastVisiblePosition) {
		// -1, RecyclerView's NO_POSITION, at either end means there is nothing to refresh. The end
		// is clamped to the last row; for example, 3..12 on 10 rows becomes 3..9. Only live items
		// with a remembered layout are redrawn, and i is reused as the view index.
		if (firstVisiblePosition == -1 || lastVisiblePosition == -1) {
			return;
		}
		
		if (lastVisiblePosition >= getItemCount()) {
			lastVisiblePosition = getItemCount() - 1;
		}
	
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			ItaasGenericCatalogItem item = getItemAt(i);
			if (item != null && item.isLive()) {
				LiveCoverLayout coverLayout = liveLayouts.get(item.id);
				if (coverLayout != null) {
					coverLayout.setView(item, item.channelMode, database, liveListener, i, ContentType.ALL);
				}
			}
		}
	}
}
