/*
 * Shows the on-demand catalog of one thematic area as a grid of covers and opens the detail screen
 * for the item the user picks. User rights are requested on create and their subscriptions flow
 * into the cover adapter, while recording-state callbacks and a once-a-minute time tick are
 * registered on resume and removed on pause so the covers get redrawn. Catalog pages are requested
 * either through the recommendation request or the plain catalog request. Each loaded page is
 * filtered by availability against server time before it reaches the grid.
 */
package com.melvero.mca.go.thematic.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.adapter.cover.GenericCoverAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.thematic.host.ThematicHost;
import com.melvero.mca.go.thematic.host.ThematicHostActivity;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.GenericCatalogRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasGenericRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Componente que se encarga de pintar el catálogo de contenidos bajo demanda
 * para una temática específica.<br/><br/>
 *
 * Refresca las celdas cuando cambia el estado de las grabaciones.
 */
public class ThematicCatalogFragment extends BaseCatalogFragment<ItaasGenericCatalogItem>
		implements L7DItemDetailListener, LiveScheduleDetailListener,
		VoDItemDetailListener, UserRightsCallback, PvrRecordingManager.RecordingCallback {
	
	private static final String TAG = "a";
	
	/**
	 * Copy of the subscriptions from the latest rights update, or null before any update arrives
	 * or after a failed load; it is handed to the adapter when the view is built and pushed again
	 * on each update.
	 */
	private ArrayList<Subscription> subscriptions;
	/**
	 * Non-null only between onResume and onPause; the null check in onResume keeps the receiver
	 * from being registered twice.
	 */
	private BroadcastReceiver timeTickReceiver;
	/**
	 * Id returned when registering with the recording manager in onResume, needed to unregister
	 * the same callback in onPause.
	 */
	private int listenerId;
	
	/**
	 * The flag is stored in the arguments under "user_offer", so it survives fragment re-creation.
	 */
	public static ThematicCatalogFragment newInstance(boolean allSearch) {
		final ThematicCatalogFragment fragment = new ThematicCatalogFragment();
		final Bundle args = new Bundle();
		
		args.putBoolean("user_offer", allSearch);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * The rights request is paired with onDestroy, which removes this fragment as a cache
	 * listener. Results arrive later through onRightsUpdated or onRightsLoadFailed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cargamos los derechos de usuario
		UserRightsCache.loadUserRights(getActivity(), this);
	}
	
	/**
	 * The fragment is passed three times because it serves as the L7D, live-schedule and VoD
	 * detail listener. Subscriptions may still be null here when rights have not arrived yet;
	 * onRightsUpdated pushes them later.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Construir el adaptador
		final GenericCoverAdapter adapter = new GenericCoverAdapter(getActivity(), subscriptions,
				this, this, this, buildAnalyticsInfo());
		
		return createGridView(inflater, container, adapter,
				R.string.library_error, R.string.library_error_link);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Uses the id stored in onResume, so each resume/pause cycle registers and removes exactly
		// one callback.
		PvrRecordingManager.getInstance(getActivity()).unregisterCallback(listenerId);
		
		// Si se había registrado un BroadcastReceiver para borrarlo
		if(timeTickReceiver != null) {
			// Clearing the field lets the next onResume register a new receiver.
			getActivity().unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitamos el listener de la caché.
		UserRightsCache.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A new id is taken on every resume and overwrites the previous one, which onPause has
		// already released.
		listenerId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);
		
		// Creamos un BroadcastReceiver para refrescar cada minuto los programas en vivo que pintamos en las celdas
		final GenericCoverAdapter adapter = (GenericCoverAdapter) this.adapter;
		
		if(timeTickReceiver == null) {
			timeTickReceiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(final Context context, final Intent intent) {
					// Un cambio de hora se traduce en actualizar las celdas VISIBLES
					adapter.refreshLiveCovers(getFirstVisiblePosition(), getLastVisiblePosition());
				}
			};
			
			// ACTION_TIME_TICK is sent by the system once a minute and only reaches receivers
			// registered at runtime, which is why it is registered here rather than declared
			// statically.
			getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		
		// Refrescamos las celdas visibles
		adapter.refreshLiveCovers(getFirstVisiblePosition(), getLastVisiblePosition());
	}
	
	@Override
	protected final void loadChannelContents(final GvpSession session, final long itemId,
			final boolean reset) {
		// getActivity() returns null while the fragment is detached; in that case no request is
		// sent. The sort order comes from the host activity.
		final ThematicHostActivity thematicHostActivity = (ThematicHostActivity) getActivity();
		
		if (thematicHostActivity == null) {
			return;
		}
		
		executeCatalogRequest(session, itemId, thematicHostActivity.getOrderBy(), reset);
	}

	@Override
	public final String buildTitle(final boolean resultCountVisible) {
		// An empty title is returned while detached, because the string resources cannot be
		// reached without an activity.
		if (getActivity() == null) {
			return "";
		}
		
		// When the count is visible, the result-count suffix is appended directly after the "all"
		// title text.
		if(resultCountVisible) {
			return getActivity().getResources().getString(R.string.demand_title_all) + getResultCountSuffix();
		}
		
		return getActivity().getResources().getString(R.string.demand_title_all);
	}
	
	/**
	 * The analytics event is BROWSE_CATCHUPCHANNEL_DETAIL when the host channel is a catch-up
	 * channel or a child of one, and BROWSE_THEMATICAREA_DETAIL otherwise. The tracker always gets
	 * ContentType.ALL, while the breadcrumb carries the content type passed in. The second channel
	 * is looked up by the host's channel id.
	 */
	@Override
	public void loadDetail(final L7DItem item, final int position, final ContentType contentType) {
		final ThematicHost host = (ThematicHost) getActivity();
		final ItaasChannel channel = host.getChannel();
		final ItaasChannel app = ChannelCatalog.getInstance(getActivity()).getChannelById(host.getChannelId());
		if ( ChannelCatalog.getInstance(getActivity()).isCatchupChannel(channel) || ChannelCatalog.getInstance(getActivity()).isChildOfCatchup(channel) ) {
			AnalyticsTracker.trackL7dWithGenre(getActivity(), channel, app, item, PlayerEventType.BROWSE_CATCHUPCHANNEL_DETAIL, ContentType.ALL, position);
		} else {
			AnalyticsTracker.trackL7dWithCatchup(getActivity(), channel, app, item, PlayerEventType.BROWSE_THEMATICAREA_DETAIL, ContentType.ALL, position);
		}
		
		// The breadcrumb takes the item's track id, grid position and content type along to the
		// detail screen.
		final Breadcrumb breadcrumb = buildAnalyticsInfo();
		breadcrumb.trackId = item.getTrackID();
		breadcrumb.withPosition(position);
		breadcrumb.contentType = contentType;
		ContentActions.showL7DItem(item, breadcrumb);
	}
	
	/**
	 * Does nothing while detached or when the schedule is null. Otherwise it follows the same
	 * catch-up versus thematic choice of analytics event as the other detail handlers before it
	 * opens the live schedule.
	 */
	@Override
	public void showDetail(LiveSchedule schedule, int position, ContentType contentType) {
		if (getActivity() != null) {
			
			if (schedule!=null) {
				final ThematicHost host = (ThematicHost) getActivity();
				final ItaasChannel channel = host.getChannel();
				final ItaasChannel app = ChannelCatalog.getInstance(getActivity()).getChannelById(host.getChannelId());
				new EpgDatabase(getActivity(), (byte) 0).getChannelById(schedule.channelId);
				if ( ChannelCatalog.getInstance(getActivity()).isCatchupChannel(channel) || ChannelCatalog.getInstance(getActivity()).isChildOfCatchup(channel) ) {
					AnalyticsTracker.trackLiveWithCatchup(getActivity(), channel, app, schedule, PlayerEventType.BROWSE_CATCHUPCHANNEL_DETAIL, ContentType.ALL, position);
				} else {
					AnalyticsTracker.trackLiveProgramWithGenre(getActivity(), channel, app, schedule, PlayerEventType.BROWSE_THEMATICAREA_DETAIL, ContentType.ALL, position);
				}
				
				final Breadcrumb breadcrumb = buildAnalyticsInfo();
				breadcrumb.trackId = schedule.getTrackID();
				breadcrumb.withPosition(position);
				breadcrumb.contentType = contentType;
				ContentActions.showLiveSchedule(schedule, breadcrumb);
			}
		}
	}
	
	/**
	 * VoD counterpart of the L7D handler, with the same rule for choosing the event type and
	 * building the breadcrumb.
	 */
	@Override
	public void loadDetail(final VoDItem item, final int position, final ContentType contentType) {
		final ThematicHost host = (ThematicHost) getActivity();
		final ItaasChannel channel = host.getChannel();
		final ItaasChannel app = ChannelCatalog.getInstance(getActivity()).getChannelById(host.getChannelId());
		if ( ChannelCatalog.getInstance(getActivity()).isCatchupChannel(channel) || ChannelCatalog.getInstance(getActivity()).isChildOfCatchup(channel) ) {
			AnalyticsTracker.trackCatchupVodWithGenre(getActivity(), channel, app, item, PlayerEventType.BROWSE_CATCHUPCHANNEL_DETAIL, ContentType.ALL, position);
		} else {
			AnalyticsTracker.trackVodEvent(getActivity(), channel, app, item, PlayerEventType.BROWSE_THEMATICAREA_DETAIL, ContentType.ALL, position);
		}
		
		final Breadcrumb breadcrumb = buildAnalyticsInfo();
		breadcrumb.trackId = item.getTrackID();
		breadcrumb.withPosition(position);
		breadcrumb.contentType = contentType;
		ContentActions.showVodItem(item, breadcrumb);
	}
	
	/**
	 * Redraws the whole grid. The null check covers callbacks that arrive before the view and its
	 * adapter exist.
	 */
	@Override
	public final void onRecentlyUpdated() {
		final GenericCoverAdapter gridAdapter = (GenericCoverAdapter) adapter;
		
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onFetchFailed() {
		// No hacemos nada
	}
	
	/**
	 * Any recording state change redraws every cell rather than a single cover, since only the new
	 * state is known here.
	 */
	@Override
	public final void onStateChanged(PVRRecordingStateType newState) {
		final GenericCoverAdapter gridAdapter = (GenericCoverAdapter) adapter;
		
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Pages arrive in order, and firstPage tells whether this result is the first one since the
	 * last reset.
	 */
	@Override
	protected final void showLoadedPage(List<?> result, final boolean hasMoreData) {
		// Si no estamos creada... no hacemos nada
		if ( getActivity() == null ) {
			return;
		}
		
		// Copies the unchecked result into a typed list so the filter works on its own list.
		final List<ItaasGenericCatalogItem> items = new ArrayList<ItaasGenericCatalogItem>((List<ItaasGenericCatalogItem>) result);

		// An empty first page shows the empty state at once. An empty later page goes on to the
		// filter, yields nothing, and so is handled by the branch below.
		if ( items.isEmpty() && firstPage ) {
			showNoContent();
		} else {
			// Availability is judged against server time in seconds. For example, if a page of 100
			// items is entirely filtered out and more data exists, the next page is requested, and
			// this repeats until a page keeps at least one item or the pages run out.
			List<ItaasGenericCatalogItem> validPrograms = DeviceUtils.filterAvailable(getActivity().getApplicationContext(), items, GvpConfiguration.getServerTimeSeconds());

			// Every item in the page was filtered out as unavailable. When more pages exist, ask for the
			// next page so paging does not stop on an unusable page. Otherwise show the empty
			// state only if the grid holds nothing, and just hide the loading view if it does.
			if ( validPrograms == null || validPrograms.isEmpty() ) {
				if ( hasMoreData ) {
					loadNextPage();
				} else if ( adapter.getItemCount() == 0 ) {
					showNoContent();
				} else {
					adapter.hideLoadingView();
				}
			} else {
				// hasMoreData is passed on so the grid knows whether to keep requesting pages.
				showItems(validPrograms, hasMoreData);
			}
		}
	}
	
	/**
	 * With recommendations enabled, this builds a REC_SEARCH recommendation request using the
	 * sample from getTaPage. Otherwise it builds a plain catalog request. Neither carries a
	 * subscription filter, and both pass 0 for offset and size.
	 */
	@Override
	protected final GvpRequest buildRequest(final GvpSession session, final long itemId, final String orderId, final User userInfo) {
		if ( GvpConfigManager.INSTANCE.isRecommendationEnabled() ) {
			String sample = getTaPage(itemId);
			
			return ItaasGenericRequest.create(session.gvpConfiguration, RecommType.REC_SEARCH, itemId, sample, getUserId(userInfo), orderId,
					getCommercialOffer(userInfo), null, 0, 0);
		} else {
			return GenericCatalogRequest.create(session.gvpConfiguration, itemId, orderId, getCommercialOffer(userInfo), null, 0, 0);
		}
	}
	
	/**
	 * Uses the current offset field and a page size of 100. The subscription filter depends on
	 * isUserOffer, the flag that newInstance stores as "user_offer".
	 */
	@NonNull
	@Override
	protected final GvpRequest buildFilteredRequest(final GvpSession session, final long itemId, final String sample, final String order, final User userInfo, final boolean isUserOffer) {
		
		return ItaasGenericRequest.create(session.gvpConfiguration, RecommType.REC_SEARCH, itemId, sample, getUserId(userInfo), order, getCommercialOffer(userInfo),
				getSubscriptionsFilter(userInfo, isUserOffer), offset, 100);
	}
	
	/**
	 * Same paging as the filtered request, with an offset and 100 items per page, but it goes to
	 * the plain catalog service instead of the recommendation search.
	 */
	@NonNull
	@Override
	protected final GvpRequest buildPagedRequest(final GvpSession session, final long itemId, final String order, final User userInfo, final boolean isUserOffer) {
		return GenericCatalogRequest.create(session.gvpConfiguration, itemId, order, getCommercialOffer(userInfo), getSubscriptionsFilter(userInfo, isUserOffer), offset, 100);
	}
	
	/**
	 * The list is copied so later changes to the cache's list do not reach the adapter, and null
	 * stays null. When the adapter does not exist yet, onCreateView picks up the field instead.
	 */
	@Override
	public final void onRightsUpdated(final List<UserRight> userPackageList, final List<Subscription> subscriptionsList) {
		this.subscriptions = (subscriptionsList == null ? null : new ArrayList<>(subscriptionsList));
		
		if(this.adapter != null) {
			((GenericCoverAdapter) this.adapter).setSubscriptions(this.subscriptions);
		}
	}
	
	/**
	 * Only the field is cleared here, so an adapter built after this point receives null
	 * subscriptions.
	 */
	@Override
	public final void onRightsLoadFailed() {
		this.subscriptions = null;
	}
	
	/**
	 * Returning null leaves the title to buildTitle instead of to a channel name.
	 */
	@Override
	protected final String getChannelTitle() {
		return null;
	}

	/**
	 * The content type reported here is always ALL, whatever items the grid holds.
	 */
	@Override
	public final ContentType notifyListener() {
		return ContentType.ALL;
	}
}
