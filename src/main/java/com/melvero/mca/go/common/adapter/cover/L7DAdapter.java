/*
 * Cover adapter for lists made only of catch-up (L7D) items. Every regular row uses view type 6
 * and the L7D cover layout. Binding looks up the item's distributor in DistributorCache and passes
 * it to the cover together with the cover size, the subscriptions and the tap listener, tagging
 * the content type as L7D. By default a tap opens the item through ContentActions with a tracker
 * built from its track id and position; the longer constructor swaps in a listener supplied by the
 * caller.
 */
package com.melvero.mca.go.common.adapter.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.L7DCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.cache.DistributorCache;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.entities.DistributorEntity;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;

import java.util.ArrayList;
import java.util.List;

public class L7DAdapter extends BaseCoverAdapter<L7DItem> {

	private static final String TAG = "e";
	private ArrayList<Subscription> subscriptions;
	private L7DItemDetailListener l7dListener;

	public L7DAdapter(Context context, List<Subscription> subscriptions, Breadcrumb trackerFactory) {
		super(context, trackerFactory);

		if (subscriptions != null) {
			// The list is copied; null leaves the field null, which is what covers then receive.
			this.subscriptions = new ArrayList<>(subscriptions);
		}

		l7dListener = (item, viewIndex, contentType) ->
				openL7D(item, viewIndex, contentType);
	}
	
	private void openL7D(L7DItem item, int viewIndex, ContentType contentType) {
		ContentActions.showL7DItem(item,
				createTracker(item.getTrackID(), viewIndex, contentType));
	}

	public L7DAdapter(Context context, List<Subscription> subscriptions, L7DItemDetailListener l7dListener, Breadcrumb trackerFactory) {
		// Chains to the first constructor and then replaces its default listener; null is stored
		// as given.
		this(context, subscriptions, trackerFactory);
		this.l7dListener = l7dListener;
	}
	
	@Override
	protected final int getCustomViewType(int i) {
			// The footer, header and spacer rows are typed by the base class before this is
			// reached, so every remaining row is an L7D cover.
			return 6;
	}
	
	@Override
	public final void bindCustomViewHolder( BaseViewHolder viewHolder, int position ) {
		
		// L7D
		L7DItem l7dItem = getItemAt(position);
		// Null rows and placeholder rows (negative ids) are skipped and left unbound.
		if( l7dItem == null ) return;
		
		// obtenemos el distribuidor
		DistributorEntity distributor = DistributorCache.getDistributor(l7dItem.getDistributor());
		
		((L7DViewHolder) viewHolder).cover.reset();
		((L7DViewHolder) viewHolder).cover.setView(l7dItem, distributor, coverSize, false, l7dListener, subscriptions, position, ContentType.L7D);
		
		
	}
	
	@Override
	public final BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {
		// The L7D layout is inflated whatever viewType arrives, which matches the single type
		// returned above.
		View view = inflater.inflate(R.layout.item_cover_l7d, parent, false);
		return new L7DViewHolder(view);
	}

	
	public final void setSubscriptions(ArrayList<Subscription> subscriptions) {
		
		// A non-null list is copied and null clears the field; every row is then rebound with the
		// new list.
		if( subscriptions!=null ){
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		} else {
			 this.subscriptions = null;
		}
		
		
		notifyDataSetChanged();
	}
	
	public static final class L7DViewHolder extends BaseViewHolder {

		public L7DCoverLayout cover;

		public L7DViewHolder(View itemView) {
			super(itemView);
			cover = (L7DCoverLayout) itemView.findViewById(R.id.widget_cover_l7d);
		}
	}
}
