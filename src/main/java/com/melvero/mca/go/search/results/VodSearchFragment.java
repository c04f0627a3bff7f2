/*
 * Shows video-on-demand search results in a cover grid and builds the catalog, user and ghost
 * search requests for the base search flow. User rights are requested in onResume, and the
 * listener is removed in onPause. onRightsUpdated keeps its own copy of the subscriptions and
 * hands it to the adapter if the adapter exists. onCreateView builds the adapter with whatever
 * copy is held at that moment, so either order of view creation and rights arrival ends with the
 * adapter holding the latest subscriptions. Each request builder also sets the adapter's tracking
 * source before it returns the request.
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
import com.melvero.mca.go.common.adapter.cover.VoDCoverAdapter;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.search.VodCatalogSearchRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.recsearch.RecommendationSearchRequest;
import com.melvero.mca.gvpclient.request.recsearch.VodSearchRequest;

import java.util.ArrayList;
import java.util.List;

public class VodSearchFragment extends BaseSearchFragment<VoDItem> implements UserRightsCallback
{
  // Debug
  private static final String TAG = "e";
  
  private ArrayList<Subscription> subscriptions;
  
  /**
   * Values go into the argument bundle under fixed keys, unlike constructor fields, so they
   * survive the fragment being recreated.
   */
  public static VodSearchFragment newInstance(String query, String searchField, long orderById, boolean isOwnContent)
  {
    VodSearchFragment searchFragment = new VodSearchFragment();
    Bundle args = new Bundle();
    args.putString("query", query);
    args.putLong("orderById", orderById);
    args.putString("searchField", searchField);
    args.putBoolean("userOfferselected", isOwnContent);
    searchFragment.setArguments(args);
    
    return searchFragment;
  }
  
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  
  @Override
  public void onResume()
  {
    super.onResume();
    // The rights callback can arrive before or after the adapter exists, so onRightsUpdated keeps a
    // copy and updates the adapter only if one is present.
    UserRightsCache.loadUserRights(getActivity(), this);
  }
  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
  	Breadcrumb breadCrumb = buildTrackingConfig();
  	breadCrumb.eventType = PlayerEventType.BROWSE_SEARCH_DETAIL;

    // Subscriptions may still be null here if rights have not loaded yet; onRightsUpdated passes
    // them on later.
    VoDCoverAdapter vodAdapter = new VoDCoverAdapter(getActivity(), subscriptions, breadCrumb);
    return createGridView(inflater, container, vodAdapter, R.string.search_error_text, R.string.search_error_link);
  }
  
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Matches the load in onResume, so the cache does not call back into a paused fragment.
    UserRightsCache.removeListener(this);
  }
  
  
  @Override
  public final String buildTitle(boolean showResultsNumber)
  {
    // Resources come from the activity, so a detached fragment gets an empty title.
    if (getActivity() == null)
    {
      return "";
    }
    
    if (showResultsNumber)
    {
      // With showResultsNumber true, the VOD title is followed by whatever getResultCountSuffix
      // returns; otherwise the bare title is used.
      return getActivity().getResources().getString(R.string.demand_title_vod) + ((getResultCountSuffix())); 
    }
    
    return getActivity().getResources().getString(R.string.demand_title_vod);    
  }
  
  
  @Override
  protected final void showResults(int offset, List<?> stillOnlineVodData, boolean canLoadMore)
  {
    FragmentActivity activity = getActivity();
    // A result that arrives after the fragment has detached is dropped instead of shown.
    if (activity == null)
    {
      return;
    }
    // offset is not used here; the items go out with the suggestions header and the load-more
    // flag.
    showItemsWithTitle((List<VoDItem>)stillOnlineVodData, getSuggestionsHeader(activity), canLoadMore);
  }


  @Override
  @NonNull
  protected final GvpRequest createSearchRequest(GvpSession session, String term, int offset, int pageSize,
      String orderBy, boolean fuzzy, String commercialOffer, String subscriptionsFilter)
  {
    // A plain catalog search clears the tracking source, so its results are not credited to an
    // earlier ux search.
    setSectionTitle(null);
    return VodCatalogSearchRequest.createFiltered(session.gvpConfiguration, term, getSearchFields(),
                                                  orderBy, fuzzy, commercialOffer,
                                                  subscriptionsFilter, session.isAnonymousSession(), offset, pageSize);
  }


  @Override
  @NonNull
  protected final GvpRequest createUserSearchRequest(GvpSession session, String term, int offset, int pageSize,
      String orderBy, boolean fuzzy, String uxSearch, long userId, String commercialOffer, String subscriptionsFilter)
  {
    // User search tracks results under the ux search source.
    setSectionTitle(uxSearch);
    // PX_FILTER_VOD limits the recommendation search to VOD items; the search fields come from the
    // base class.
    return RecommendationSearchRequest.create(session.gvpConfiguration, term, getSearchFields(),
                                              orderBy, fuzzy, PxFilter.PX_FILTER_VOD,
                                              uxSearch, userId, commercialOffer, subscriptionsFilter, offset, pageSize);
  }
  
  
  @Override
  @NonNull
  protected final GvpRequest createGhostSearchRequest(GvpSession gvpSession, String term, int offset, String uxSearch, long userId,
                                                      String commercialOffer, String subscriptionsFilter)
  {
    // Ghost search tracks results under the ux search source.
    setSectionTitle(uxSearch);
    // Unlike the other two builders, this request takes no page size, only an offset.
    return VodSearchRequest.createVod(gvpSession.gvpConfiguration, term, uxSearch, userId, commercialOffer, subscriptionsFilter, offset);
  }
  
  
  /**
   * Passes the section title on to the adapter, if there is one.
   * 
   * @param sectionTitle  The title of the section.
   */
  private void setSectionTitle(String sectionTitle)
  {
    // adapter is inherited and may still be null, for example before the view is created; in that
    // case the title is not kept anywhere.
    VoDCoverAdapter adapter = (VoDCoverAdapter) this.adapter;
    if (adapter != null)
    {
      adapter.setTrackingSource(sectionTitle);
    }
  }
  
  
  @Override
  public final void onRightsUpdated(List<UserRight> userRights, List<Subscription> subscriptions)
  {
    if (subscriptions != null)
    {
      // The list is copied, so later changes to the caller's list do not reach this fragment or
      // its adapter.
      this.subscriptions = new ArrayList<>(subscriptions);
    }
    else
    {
      // A null list clears the subscriptions instead of leaving an old list in place.
      this.subscriptions = null;
    }
    
    if (adapter != null)
    {
      ((VoDCoverAdapter)adapter).setSubscriptions(this.subscriptions);
    }
  }
  

  @Override
  public final void onRightsLoadFailed()
  {
    // Only the local copy is cleared; the adapter keeps any subscriptions it was given earlier.
    this.subscriptions = null;
  }


  @Override
  public final ContentType getSearchType()
	{
		return ContentType.VOD;
	}   
}
