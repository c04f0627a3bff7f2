/*
 * Specializes the base search for L7D items. Each of the three request kinds is built with an
 * L7D-specific builder, and pages are shown in an L7DAdapter. Each factory also sets the adapter's
 * tracking source to the ux value it used, or to null for the plain search. The user's
 * subscriptions come from UserRightsCache through the UserRightsCallback methods and are kept in a
 * field as well as pushed to the adapter, and the rights listener is removed on pause and
 * registered again on resume.
 */
package com.melvero.mca.go.search.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.adapter.cover.L7DAdapter;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.recsearch.RecommendationSearchRequest;
import com.melvero.mca.gvpclient.request.recsearch.VodSearchRequest;
import com.melvero.mca.gvpclient.request.search.VodCatalogSearchRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchLast7DaysFragment extends BaseSearchFragment<L7DItem>
implements UserRightsCallback{
	
	private static final String TAG = SearchLast7DaysFragment.class.getSimpleName();


	/**
	 * Copy of the last subscriptions received. It is null until some arrive and again after a
	 * failed load or a null list.
	 */
	private ArrayList<Subscription> subscriptions;

	/**
	 * True between onPause and the next onResume, so onResume registers again only after a pause,
	 * because onCreate already handles the first registration.
	 */
	private boolean rightsListenerRemoved;

	/**
	 * Stores the search under the keys the base class reads. No "status" is stored, so the first
	 * search runs with mode code 0.
	 */
	public static SearchLast7DaysFragment newInstance(final String textSearch, final String filterSearch, final long orderById, final boolean userOfferSelected) {

		final SearchLast7DaysFragment fragment = new SearchLast7DaysFragment();

		final Bundle args = new Bundle();
		args.putString("query", textSearch);
		args.putLong("orderById", orderById);
		args.putString("searchField", filterSearch);
		args.putBoolean("userOfferselected", userOfferSelected);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rights arrive through onRightsUpdated. If they come before onCreateView, they are kept in
		// subscriptions and handed to the new L7DAdapter there. Otherwise they are pushed to the
		// existing adapter.
		UserRightsCache.loadUserRights(getActivity(), this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Breadcrumb trackingConfig = buildTrackingConfig();
		trackingConfig.eventType = PlayerEventType.BROWSE_SEARCH_DETAIL;

		// The adapter receives the subscriptions as they stand now; later changes reach it through
		// onRightsUpdated.
		return createGridView(inflater, container, new L7DAdapter(getActivity(), subscriptions, trackingConfig), R.string.search_error_text, R.string.search_error_link);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes this fragment as a rights listener when paused, so rights loaded afterwards do
		// not reach a paused fragment. It is registered again in onResume.
		UserRightsCache.removeListener(this);
		rightsListenerRemoved = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (rightsListenerRemoved) {
			rightsListenerRemoved = false;
			UserRightsCache.loadUserRights(getActivity(), this);
		}
	}
	
	@Override
	public final String buildTitle(final boolean withResultCount) {
		if (getActivity() != null) {
			// Nombre de la sección por defecto
			String title = getActivity().getResources().getString(R.string.demand_title_l7d);
			// Añadir cantidad de resultados
			if (withResultCount) {
				title += getResultCountSuffix();
			}
			return title;
		}
		return "";
	}
		
	@Override
	protected final void showResults(int position, List<?> items, boolean canLoadMore) {
		
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		showItemsWithTitle((List<L7DItem>) items, getSuggestionsHeader(activity), canLoadMore);
	}

	@NonNull
	@Override
	protected final GvpRequest createSearchRequest(final GvpSession gvpSession, final String term, final int offset, final int pageSize, final String orderBy, final boolean fuzzy, final String commercialOffer, final String subscriptionsFilter) {
		// The plain search has no ux value, so the tracking source is cleared. If the adapter does
		// not exist yet, setSectionTitle does nothing.
		setSectionTitle(null);
		return VodCatalogSearchRequest.create(gvpSession.gvpConfiguration, term, getSearchFields(), orderBy, fuzzy, commercialOffer, subscriptionsFilter, offset, pageSize);
	}

	@NonNull
	@Override
	protected final GvpRequest createUserSearchRequest(final GvpSession gvpSession, final String term, final int offset, final int pageSize, final String orderBy, final boolean fuzzy, final String uxSearch, final long userId, final String commercialOffer, final String subscriptionsFilter) {
		setSectionTitle(uxSearch);
		// Same recommendation search as the other result types, narrowed with the L7D filter.
		return RecommendationSearchRequest.createAlt(gvpSession.gvpConfiguration, term, getSearchFields(), orderBy, fuzzy, PxFilter.PX_FILTER_L7D, uxSearch, userId, commercialOffer, subscriptionsFilter, offset, pageSize);
	}

	@NonNull
	@Override
	protected final GvpRequest createGhostSearchRequest(final GvpSession gvpSession, final String term, final int offset, final String uxSearch, final long userId, final String commercialOffer, final String subscriptionsFilter) {
		setSectionTitle(uxSearch);
		// The ghost request takes no search fields, sort or page size.
		return VodSearchRequest.createL7d(gvpSession.gvpConfiguration, term, uxSearch, userId, commercialOffer, subscriptionsFilter, offset);
	}
	
	private void setSectionTitle(final String uxSource) {
		final L7DAdapter adapter = (L7DAdapter) this.adapter;
		if (adapter != null) {
			adapter.setTrackingSource(uxSource);
		}
	}
	
	//************************************************************************** 
	// Código relativo a suscripciones
	//**************************************************************************
	@Override
	public final void onRightsLoadFailed() {
		// Only the stored list is cleared; the adapter is not told about the failure.
		subscriptions = null;
		
	}

	@Override
	public final void onRightsUpdated(List<UserRight> userRights,	List<Subscription> subscriptions) {
		if (subscriptions != null) {
			// Copies the incoming list so later changes to the caller's list do not affect the one
			// given to the adapter.
			this.subscriptions = new ArrayList<>(subscriptions); 
		} else {
			this.subscriptions = null;
		}
		// Before onCreateView the adapter is still null, so only the field is updated and the new
		// adapter picks it up there.
		if ( adapter != null ) {
			((L7DAdapter) adapter).setSubscriptions(this.subscriptions);
		}
	}


	@Override
	public final ContentType getSearchType() {
		return ContentType.L7D;
	}
}
