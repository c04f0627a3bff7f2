/*
 * Base RecyclerView adapter for cover grids. It holds a list of catalog items, optionally followed
 * by one footer row, and mixes in placeholder rows whose ids mark them as header (-1) or spacer
 * (-2). getItemViewType checks for the footer first, then for header and spacer placeholders, and
 * hands any other row to the subclass through getCustomViewType. onCreateViewHolder and
 * onBindViewHolder split the work the same way, calling createCustomViewHolder and
 * bindCustomViewHolder. The loading, header and no-content views are inflated once and shared by
 * every holder of their kind. Trackers for clicks are copied per item from one Breadcrumb
 * template.
 */
package com.melvero.mca.go.common.adapter.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.itaas.ItaasItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCoverAdapter<T extends Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final static String TAG = "a";
	
	protected int coverSize;
	protected boolean hasFooter;

	/**
	 * Returned by getItemIdAt for out-of-range or null rows, so getVisibleItemIds skips them.
	 */
	protected Long emptyId = -1L;

	/**
	 * Any item carrying one of these ids is treated as a placeholder row instead of content.
	 */
	protected long headerItemId = -1L;
	protected long spacerItemId = -2L;

	/**
	 * An icon resource must be greater than this value to be shown. setHeaderTitle passes this
	 * value itself as the icon, so that path always hides the icon.
	 */
	private int headerIconThreshold = 0;
	
	protected ArrayList<T> items = new ArrayList<T>();
	Breadcrumb trackerFactory;

	private View headerView;
	private View loadingView;
	private View noContentView;


	/**
	 * The three shared views are inflated here with no parent, and the same instances back every
	 * loading, spacer and no-content holder.
	 */
	public BaseCoverAdapter(Context context, Breadcrumb trackerFactory) {  
		LayoutInflater inflater = LayoutInflater.from(context);
		this.trackerFactory = trackerFactory;
		
		loadingView = inflater.inflate(this.getLoadingLayoutRes(), null);
		headerView = inflater.inflate(R.layout.widget_header, null);
		noContentView = inflater.inflate(R.layout.item_no_content_subscribed_footer, null);
	}


	protected int getLoadingLayoutRes() {
		return R.layout.widget_loading_footer;
	}
	
	protected abstract int getCustomViewType(int position);

	public final void setHeaderTitle(String title){
		setHeader(title, headerIconThreshold, 0);
	}

	/**
	 * A null or empty title removes the last spacer row. Otherwise the shared header view is
	 * updated. Example: setHeader("Top", 0, 0) hides the icon.
	 */
	public final void setHeader(String title, int iconRes, int headerPosition){
		if(title == null || title.isEmpty()){
			removeItem(spacerItemId);
		} else {

			TextView textView = (TextView) headerView.findViewById(R.id.title_header);
			textView.setText(title);

			ImageView imageView = (ImageView) headerView.findViewById(R.id.image_header);
			if(iconRes > headerIconThreshold){
				imageView.setImageResource(iconRes);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}

			// A spacer row is inserted only if none is already at that position; the title lives in
			// the shared header view.
			if(!matchesItemId(headerPosition, spacerItemId)){
				insertItem(spacerItemId, headerPosition);
			}
		}

	}

	protected final Breadcrumb createTracker(String trackId, int position, ContentType contentType){
		// Works on a copy so that per-item fields never leak into the shared template.
		Breadcrumb tracker = trackerFactory.copy();
		tracker.trackId = trackId;
		tracker.contentType = contentType;
		tracker.withPosition(position);
		return tracker;
	}

	public final void setTrackingSource(String trackingSource) {
		this.trackerFactory.uxReference = trackingSource;
	}

	public final void resizeCovers(int size) {
		setCoverSize(size);
		notifyDataSetChanged();
	}
	
	public void setCoverSize(int size) {
		this.coverSize = size;
	}

	public final void setItems(List<T> items, boolean hasFooter) {
		// Items are appended, not replaced; a null or empty list only clears the footer flag. Call
		// clearItems first to replace the content.
		if (items == null || items.size() <= 0) {
			this.hasFooter = false;
		} else {
			ArrayList<T> elements = new ArrayList<T>(items);
			this.hasFooter = hasFooter;
			this.items.addAll(elements);
		}
		this.notifyDataSetChanged();
	}

	public final void clearItems() {
		if (items != null) {
			items.clear();
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// A footer gets 0, a header placeholder 8 and a spacer placeholder 1. onCreateViewHolder
		// turns these into loading, no-content and header holders, so subclass view types must
		// avoid these values.
		int viewType;
		if(this.isFooterPosition(position)){
			viewType = 0;
		} else if(this.isHeaderPosition(position)){
			viewType = 8;
		} else {
			if(this.isSpacerPosition(position)){
				viewType = 1;
			} else {
				viewType = this.getCustomViewType(position);
			}
		}

		return viewType;
	}

	@Override
	public int getItemCount() {
		// The footer is counted as an extra row after the items.
		return items.size() + (hasFooter ? 1 : 0);
	}

	public boolean isFooterPosition(int position){
		return hasFooter && position == getItemCount() - 1;
	}

	public boolean isSpacerPosition(int position){
		return matchesItemId(position, spacerItemId);
	}

	public final boolean isHeaderPosition(int position){
		return matchesItemId(position, headerItemId);
	}

	private boolean matchesItemId(int position, long id) {
		// The bounds check comes first, so the footer position (equal to items.size()) never
		// matches an id.
		return position < items.size() && items.get(position).getId() == id;
	}

	public final List<Long> getVisibleItemIds(int firstVisiblePosition, int visibleCount) {
		List<Long> visibleItemsIds = null;
		// Example: first 2 and count 5 give a last position of 6, clamped to 4 when there are 5
		// rows. If either end is negative the result is null; for example, count 0 at first 0
		// gives a last position of -1. Placeholder, footer and null rows have ids ≤ 0 and are
		// skipped.
		int lastVisiblePosition = firstVisiblePosition + visibleCount - 1;

		if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
			if (lastVisiblePosition >= getItemCount()) {
				lastVisiblePosition = getItemCount() - 1;
			}

			visibleItemsIds = new ArrayList<Long>();
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				if (getItemIdAt(i) > 0) {
					visibleItemsIds.add(getItemIdAt(i));
				}
			}
		}
		return visibleItemsIds;
	}

	private Long getItemIdAt(int i) {
		// Positions past the items, which includes the footer, map to emptyId.
		if(this.getItemCount() == 0 || i >= this.getItemCount() || this.items == null || i >= this.items.size()){
			return emptyId;
		} else {
			Item item = this.items.get(i);
			return item != null ? item.getId() : emptyId;
		}
	}
	
	protected final T getItemAt(int i) {
		if(this.getItemCount() == 0 || i >= this.getItemCount() || this.items == null || i >= this.items.size()){
			return null;
		} else {
			T item = this.items.get(i);
			// Negative ids (placeholders) come back as null, so subclass binding skips those rows.
			return item != null && item.getId() >= 0 ? item : null;
		}
	}
	
	public final void hideLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public final void insertHeader(){
		this.insertItem(this.headerItemId, 0);
	}

	public final void appendSpacer(){
		this.insertItem(this.headerItemId, this.items.size());
	}

	// inserta un elemento marcador con el id indicado en la posición dada
	private void insertItem(long id, int index) {
		ItaasItem item = new ItaasItem();
		item.id = id;
		((ArrayList) this.items).add(index, item);
		this.notifyItemInserted(index);
	}

	private void removeItem(long id){
		if(this.items != null && !this.items.isEmpty()){
			int spacerIndex = -1;
			// The whole list is scanned, so when ids repeat the last matching row is the one
			// removed.
			for(int i = 0; i<this.items.size();i++){
				if(this.items.get(i).getId() == id){
					spacerIndex = i;
				}
			}
			if(spacerIndex >= 0){
				this.items.remove(spacerIndex);
				this.notifyItemRemoved(spacerIndex);
			}
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder viewHolder = null;

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());


		switch (viewType) {
		case 0:
			// Holders wrap the shared views created in the constructor; they do not inflate new
			// ones.
			viewHolder = new LoadingViewHolder(loadingView);
			break;
		case 1:
			viewHolder = new HeaderViewHolder(headerView);
			break;
		case 8:
			viewHolder = new NoContentViewHolder(noContentView);
			break;
		default:
			viewHolder = createCustomViewHolder(viewType, inflater, parent);
			break;
		}
		return viewHolder;
	}

	public abstract BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater inflater, ViewGroup parent);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		BaseViewHolder viewHolder = (BaseViewHolder) holder;
		
		int viewType = getItemViewType(position);

		switch (viewType) {
		case 0:
			onBindLoadingHolder((LoadingViewHolder) viewHolder);
			break;
		case 1:
			// Spacer and header rows need no binding, because their shared view was already filled
			// by setHeader.
			break;
		case 8:
			break;
		default:
			bindCustomViewHolder(viewHolder, position);
			break;
		}
	}

	protected void onBindLoadingHolder(LoadingViewHolder viewHolder) {
		// nothing to do at this moment
	}

	public abstract void bindCustomViewHolder(BaseViewHolder holder, int position);
	

	// --------------------------------- View holders --------------------------------- //


	public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}


	public static final class HeaderViewHolder extends BaseViewHolder {
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}


	public static final class LoadingViewHolder extends BaseViewHolder {
		public LoadingViewHolder(View loadingView) {
			super(loadingView);
		}
	}

	public static final class NoContentViewHolder extends BaseViewHolder {
		public NoContentViewHolder(View itemView) {
			super(itemView);
		}
	}



}
