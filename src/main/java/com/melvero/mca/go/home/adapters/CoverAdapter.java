/*
 * Base for the cover rows: it holds the item list, the item size, a weakly held context and the
 * tracker that subclasses copy for click events, and it leaves view holder creation and binding to
 * them. A scroll owner reports the visible window through setVisiblePositions. getVisibleItemIds
 * turns that window into the ids of the items on screen, using device-based defaults until a
 * report arrives.
 */
package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics.BreadcrumbItemList;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.gvpclient.model.interfaces.Item;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class CoverAdapter<T extends Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VisibleRangeProvider {

	private static final String TAG = "a";

	protected WeakReference<Context> contextRef;
	Breadcrumb tracker;

	public final int itemWidth;
	final int itemHeight;
	private final boolean isTablet;
	private final LayoutInflater inflater;

	//Save the current visible positions of this adapter, for lazy-loading
	private int firstVisiblePosition = -1;
	/**
	 * Both start at -1, meaning no range has been reported yet; the getters below substitute
	 * defaults.
	 */
	private int visibleItemCount = -1;

	/**
	 * Returned for positions without an item; getVisibleItemIds drops it because only ids above
	 * zero are kept.
	 */
	protected Long noId = (long) -1;

	protected ArrayList<T> items = new ArrayList<T>();

	protected CoverAdapter(Context context, int itemWidth, Breadcrumb tracker) {
		this.isTablet = DeviceUtils.isTablet(context);
		this.inflater = LayoutInflater.from(context);
		this.tracker = tracker;

		// itemHeight is derived from this with truncation, e.g. a width of 320 gives 320 / 1.78 =
		// 179.77, stored as 179.
		this.itemWidth = itemWidth;
		// Widescreen ratio
		this.itemHeight = (int) (this.itemWidth / 1.78);

		this.contextRef = new WeakReference<Context>(context);
	}

	//Utilities
	protected final View inflateItem(int layouResId, ViewGroup parent) {
		return inflater.inflate(layouResId, parent, false);
	}

	@Override
	public final void setVisiblePositions(int firstVisiblePosition, int visibleItemCount) {
		this.firstVisiblePosition = firstVisiblePosition;
		this.visibleItemCount = visibleItemCount;
	}

	public final int getFirstVisiblePosition() {
		int position = 0;
		if (firstVisiblePosition >= 0) {
			position = firstVisiblePosition;
		}

		return position;
	}

	public final int getVisibleItemCount() {
		int count = visibleItemCount;
		// Until a count is reported, assume 2 visible covers on phones and 5 on tablets.
		if (count < 0) {
			count = 2; // Default for smartphones

			if (isTablet) {
				count = 5; // Default for tablets
			}
		}

		return count;
	}

	@Override
	public final List<Long> getVisibleItemIds() {
		int firstVisiblePosition = getFirstVisiblePosition();
		int visibleItemsRange = getVisibleItemCount() - 1;
		// Example: first 3 and count 5 give last 7; with 6 items it is clamped to 5, so positions
		// 3 to 5 are read. With no items, last becomes -1 and the list comes back empty.
		int lastVisiblePosition = getFirstVisiblePosition() + visibleItemsRange;

		if (firstVisiblePosition < 0 || lastVisiblePosition < 0) {
			return null;
		}

		if (lastVisiblePosition >= getItemCount()) {
			lastVisiblePosition = getItemCount() - 1;
		}

		List<Long> visibleItemsIds = new ArrayList<Long>();

		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			// Items that are null or lack a positive id are skipped, so the result can be shorter
			// than the visible window.
			if (getItemIdAt(i) > 0) {
				visibleItemsIds.add(getItemIdAt(i));
			}
		}

		return visibleItemsIds;
	}

	private Long getItemIdAt(int position) {
		if (getItemCount() == 0 || position >= getItemCount() || items == null || position >= items.size()) {
			return noId;
		}

		Item item = items.get(position);
		if (item != null) {
			return item.getId();
		}

		return noId;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public final void setItems(List<? extends T> newItems) {
		// A null or empty list leaves the current items in place, so this cannot clear the row; an
		// equal list also skips the refresh.
		if (newItems == null || newItems.isEmpty() || DeviceUtils.areListsEqual(items, newItems)) {
			return;
		}

		items.clear();
		items.addAll(newItems);

		notifyDataSetChanged();
	}

	public final T getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns the item width for this adapter
	 *
	 * @return The item width
	 */
	public final int getItemWidth() {
		return itemWidth;
	}

	public final int getItemHeight() {
		return itemHeight;
	}

	public final Breadcrumb createTrackEvent(String programPid, int position, ContentType contentType) {
		BreadcrumbItemList.SectionType.Empty sectionType = BreadcrumbItemList.SectionType.Empty.INSTANCE;
		// Each event starts from a copy, so the shared tracker keeps no per-item fields.
		Breadcrumb breadcrumb = tracker.copy();
		breadcrumb.trackId = programPid;
		breadcrumb.contentType = contentType;
		breadcrumb.withPosition(position);
		breadcrumb.withSectionType(sectionType);
		return breadcrumb;
	}

	public final void setScreenName(String screenName) {
		// Changes the shared tracker itself, not a copy.
		this.tracker.uxReference = screenName;
	}
}
