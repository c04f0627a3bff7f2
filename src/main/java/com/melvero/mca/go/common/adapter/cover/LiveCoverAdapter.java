/*
 * Adapter for live schedule covers that remembers each bound cover by position in layoutCache, so
 * updateVisibleTimeTicks can rebind just the visible range without a full adapter refresh.
 * Selecting a cover goes through timeTickListener, which by default opens the schedule through
 * ContentActions with a tracker built from the item's track id, position and content type, unless
 * a listener is passed in.
 */
package com.melvero.mca.go.common.adapter.cover;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.LiveCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;

public class LiveCoverAdapter<T extends LiveSchedule> extends BaseCoverAdapter<LiveSchedule> {

	/*	***********************************************************
	 *	CONSTANTS
	 *	***********************************************************	*/

	private static final String LOG_TAG = LiveCoverAdapter.class.getSimpleName();

	/*	***********************************************************
	 *	MEMBERS
	 *	***********************************************************	*/

	private EpgDatabase database			= null;	
	/**
	 * Maps adapter position to the cover last bound there; an entry is overwritten whenever that
	 * position is bound again.
	 */
	private SparseArray<LiveCoverLayout> layoutCache = new SparseArray<LiveCoverLayout>();
	
	private LiveScheduleDetailListener timeTickListener;

	/*	***********************************************************
	 *	METHODS
	 *	***********************************************************	*/

	public LiveCoverAdapter(Activity context, Breadcrumb loadBreadcrumb) {
		super(context, loadBreadcrumb);
		database = new EpgDatabase(context.getApplicationContext());

		// Default selection handler; the three-argument constructor replaces it.
		this.timeTickListener = (liveSchedule, position, contentType) -> this.onScheduleSelected(liveSchedule, position, contentType);
	}

	private void onScheduleSelected(LiveSchedule liveSchedule, int position, ContentType type) {

		ContentActions.showLiveSchedule(liveSchedule, this.createTracker(liveSchedule.getTrackID(), position, type));

	}

	public LiveCoverAdapter(Activity context, LiveScheduleDetailListener listener, Breadcrumb loadBreadcrumb) {
		this(context, loadBreadcrumb);
		// Runs after the delegated constructor, so the supplied listener overrides the default
		// one.
		timeTickListener = listener;
	}

	public final void updateVisibleTimeTicks(int firstVisiblePosition, int lastVisiblePosition) {
		// -1 for either end means there is no visible range and nothing is refreshed.
		if (firstVisiblePosition!=-1 && lastVisiblePosition!=-1){
			// Clamps the end to the last item, for example 10 items and last 12 gives 9.
			if (lastVisiblePosition>=getItemCount()) lastVisiblePosition = getItemCount()-1;

			for (int i=firstVisiblePosition; i<=lastVisiblePosition; i++) {
				LiveSchedule genericItem = getItemAt(i);
				LiveCoverLayout coverLayout = layoutCache.get(i);
				// Positions never bound have no cached cover and are skipped, as are null items.
				if (coverLayout!=null){
					if (genericItem!=null) {
						coverLayout.setView(genericItem, genericItem.channelMode, database, timeTickListener, i, ContentType.LIVE);
					}
				}
			}
		}
	}

	@Override
	public final void bindCustomViewHolder(BaseViewHolder holder, int position) {

		LiveSchedule item = getItemAt(position);
		// A null item leaves the holder as it was.
		if (item==null) return;

		LiveCoverViewHolder coverViewHolder = (LiveCoverViewHolder) holder;

		int width		= coverSize;
		
		// Cleared to the background color before sizing and binding, so a recycled cover does not
		// keep the previous item's content.
		coverViewHolder.cover.clearCover(LiveCoverLayout.coverBackgroundColor);
		coverViewHolder.cover.setSize(width);
		coverViewHolder.cover.setView(item, item.channelMode, database, timeTickListener, position, ContentType.LIVE);
		
		// Cached after binding so updateVisibleTimeTicks can find this cover by position.
		layoutCache.put(position, coverViewHolder.cover);

	}

	@Override
	public final BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {
		View view	= inflater.inflate(R.layout.item_cover_live, parent, false);
		return new LiveCoverViewHolder(view);
	}

	@Override
	protected final int getCustomViewType(int position) {
		// All live covers share one fixed view type.
		return 2;
	}

	/*	***********************************************************
		 *	SUBCLASSES
		 *	***********************************************************	*/

	public static final class LiveCoverViewHolder extends BaseViewHolder {

		public LiveCoverLayout cover;

		public LiveCoverViewHolder(View v) {
			super(v);
			cover = (LiveCoverLayout) v.findViewById(R.id.widget_cover_live);
		}
	}

}
