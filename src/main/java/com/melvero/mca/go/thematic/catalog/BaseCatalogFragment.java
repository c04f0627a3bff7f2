/*
 * Base grid fragment for a thematic channel's catalog. Each load resets paging, shows the loading
 * state and gets a GVP session through trusted-device sign-in, then hands control to the
 * subclass's loadChannelContents. Subclasses call executeCatalogRequest, which loads the user and,
 * in user-offer mode, can fetch a total count first. It then starts either a
 * recommendation-filtered request or a plain paged request, depending on configuration. Pages
 * return through onSuccess and onPageLoaded, and the result of a filter request is reported once
 * to the host's Callback. When access is denied, showPaywall loads related upsell content for the
 * channel and shows it in an adapter matched to its content kind, or shows a no-subscription
 * state.
 */
package com.melvero.mca.go.thematic.catalog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.catchup.schedule.cache.ScheduleCache;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.adapter.cover.BannerCoverAdapter;
import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.adapter.cover.GenericCoverAdapter;
import com.melvero.mca.go.common.adapter.cover.L7DAdapter;
import com.melvero.mca.go.common.adapter.cover.LiveCoverAdapter;
import com.melvero.mca.go.common.adapter.cover.VoDCoverAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.home.banner.BannerClickHandler;
import com.melvero.mca.go.home.managers.catalog.CatalogManager;
import com.melvero.mca.go.home.managers.catalog2.ChannelCatalogManager;
import com.melvero.mca.go.home.managers.catalog3.CatalogCache;
import com.melvero.mca.go.home.managers.links.ChannelLinkManager;
import com.melvero.mca.go.thematic.host.ThematicHost;
import com.melvero.mca.go.thematic.upsell.UpsellContentLoader;
import com.melvero.mca.go.thematic.upsell.listeners.UpsellListener;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.type.ChannelType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento base para las pantallas de Grid de un canal temático
 */
public abstract class BaseCatalogFragment<T extends Item> extends GridFragment<T> {

	final static String LOG_TAG = "b";
	
	/**
	 * Channel of the most recently started catalog request. Only startRequest writes it, so it
	 * stays 0 until the first request goes out, and loadData, onRequestSuccess, getChannelTitle
	 * and showPaywall all read it.
	 */
	private long channelId;
	
	/**
	 * True when the current load came from a filter. It makes loadData replay the last request
	 * instead of rerunning the whole chain, and it enables the one-off filter result report in
	 * onSuccess.
	 */
	protected boolean requestFromFilter;
	/**
	 * Whether only content in the user's offer is shown. onCreate reads it from the "user_offer"
	 * argument and every updateContents call replaces it; it also decides hasAccess and
	 * isLastPage.
	 */
	protected boolean userOffer = false;
	/**
	 * Set once the filter result of the current filter request has been reported.
	 */
	protected boolean filterEventSent = false;
	/**
	 * Recommendation page reference used by the last request, or AnalyticsTracker.NO_VALUE when
	 * recommendations are off; buildAnalyticsInfo passes it on as the UX reference.
	 */
	private String taPage = null;
	
	/**
	 * Total content count for user-offer mode. -1 means not yet known, which makes
	 * executeCatalogRequest fetch it before the real request. Nothing here resets it, so once a
	 * count is stored the pre-request is skipped for the rest of this instance's life.
	 */
	int totalCount = -1;
	
	/* Ciclo de vida */

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The host activity must implement Callback, or this cast throws ClassCastException; it
		// receives the filter result report from onSuccess.
		this.pagingHelper = (Callback) this.getActivity();
	}

	@Override
	public void onStart () {
		super.onStart();

		// The host activity must implement ThematicHost. Each start reloads the channel it names
		// as a non-filter request, keeping the current userOffer.
		ThematicHost host = (ThematicHost) getActivity();
        updateContents(host.getChannelId(), false, userOffer);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle such as the one L7DCatalogFragment.newInstance builds; a missing key gives false.
        this.userOffer = getArguments().getBoolean("user_offer", false);
    }
	
	/*
	 * Carga de Datos
	 */

	public final void updateContents(long channelId, boolean requestFromFilter, boolean isUserOffer) {
		// The flags are stored before paging is reset and the request starts, because the later
		// callbacks read requestFromFilter and userOffer. A new filter request clears
		// filterEventSent so that its first page is reported again.
		this.requestFromFilter = requestFromFilter;
        if (this.requestFromFilter) {
            this.filterEventSent = false;
        }
		this.userOffer = isUserOffer;
		
		this.resetPaging();
        this.showLoadingState();
		this.requestContents(channelId, this.userOffer);
	}
	
	private void requestContents(final long channelId, final boolean userOffer) {
		// A detached fragment returns without requesting, because sign-in needs the activity.
		if (getActivity() == null) {
			return;
		}

		// Sign-in is asynchronous. channelId and userOffer are captured here, so the session
		// callback loads the channel that was asked for even if the fields change in the meantime.
		GvpSessionListener sessionListener = new GvpSessionListener() {
			@Override
			public void onSessionError(GvpException exception) {
				BaseCatalogFragment.this.onRequestError(exception);
			}

			@Override
			public void onSessionReady(GvpSession session) {
				BaseCatalogFragment.this.loadChannelContents(session, channelId, userOffer);
			}
		};
		GVPClient.signInTrustedDevice(this.getActivity(), sessionListener);
	}

	@Override
	public final void onRequestSuccess(GvpSession session) {
		// Reuses the stored channelId, which is set only once a request has started; before that
		// it is 0.
		this.loadChannelContents(session, this.channelId, this.userOffer);
	}
	
	@Override
	public final void onSuccess(List<?> list, int page, int offset, int totalCount) {
		super.onSuccess(list, page, offset, totalCount);

		// Reports only for the first page of a filter-triggered load, and only once per filter
		// request, passing the subclass content type and the offset to the host.
		if (this.firstPage && !this.filterEventSent && this.requestFromFilter) {
			this.pagingHelper.onResult(notifyListener(), offset, null, null);
			this.filterEventSent = true;
		}
	}
	
	@Override
	public final void onPageLoaded(int page, List<?> list, boolean hasMoreData) {
		// Display is left to the subclass, which casts the untyped list to its own item type.
		this.showLoadedPage(list, hasMoreData);
	}
	
	/**
	 * Called once a session is ready. L7DCatalogFragment implements it by calling
	 * executeCatalogRequest with the host's order.
	 */
	protected abstract void loadChannelContents(GvpSession session, long channelId, boolean userOffer);

	protected abstract void showLoadedPage(List<?> list, boolean hasMoreData);

	@Override
    public final void loadData() {
		// Filter loads replay the last request with fresh paging. Otherwise the whole chain reruns
		// for the stored channel, and nothing happens until a request has set a positive
		// channelId.
		if (this.requestFromFilter) {
			this.resetPaging();
	        this.showLoadingState();
	        this.retryLastRequest();
		} else
		if (this.channelId > 0) {
		    // update it
			updateContents(this.channelId, false, this.userOffer);
		}
	}

    /*
	 * Peticiones
	 */
    
    protected abstract GvpRequest buildRequest (GvpSession session, long channelId, String orderId, User user);
	
	/**
	 * Loads the user first; the user is null if that load fails. In user-offer mode with
	 * totalCount still -1, the buildRequest request runs first with DateUtils.HOUR_IN_MILLIS
	 * passed to executeRequest. Its list count is stored on success, and the chain continues in
	 * executeCatalogRequestFromCw whether that request succeeds or fails.
	 */
	protected final void executeCatalogRequest(final GvpSession session, final long channelId, final String order, final boolean isUserOffer) {
		this.cancelRequests();
		
		// Si es oferta de usuario y aún no se conoce el total, se pide primero el número total de contenidos
		UserCallback userCallback = new UserCallback() {

            @Override
            public void onGetUserFailure(GvpException error) {
                // Same branch as onGetUserSuccess but with a null user, so the count and catalog
                // requests carry user id -1, an empty offer and no subscription filter.
                if (totalCount < 0 && isUserOffer) {
                    final GvpRequest request = buildRequest(session, channelId, order, null);
                    GVPClient.executeRequest(request, new GvpRequestListener() {
                        @Override
                        public void onGvpRequestSuccess(Object obj) {
                            // A null result leaves totalCount at -1, so the next
                            // executeCatalogRequest asks for the count again.
                            GVPPaginatedList<?> list = (GVPPaginatedList<?>) obj;
                            if (list != null) {
                                totalCount = list.count;
                            }
                            executeCatalogRequestFromCw(session, channelId, order, null, isUserOffer);
                        }
                        @Override
                        public void onGvpRequestFailure(GvpException exception) {
                            executeCatalogRequestFromCw(session, channelId, order, null, isUserOffer);
                        }
                    }, DateUtils.HOUR_IN_MILLIS);
                } else {
                    executeCatalogRequestFromCw(session, channelId, order, null, isUserOffer);
                }
            }

            @Override
            public void onGetUserSuccess(User user) {
                // !(totalCount >= 0) is the same test as totalCount < 0. For example, on the first
                // user-offer load totalCount is -1, so the count request runs and totalCount then
                // becomes the list count.
                if (!(totalCount >= 0) && isUserOffer) {
                    final GvpRequest request = buildRequest(session, channelId, order, user);
                    GVPClient.executeRequest(request, new GvpRequestListener() {
                        @Override
                        public void onGvpRequestSuccess(Object obj) {
                            GVPPaginatedList<?> list = (GVPPaginatedList<?>) obj;
                            if (list != null) {
                                totalCount = list.count;
                            }
                            executeCatalogRequestFromCw(session, channelId, order, user, isUserOffer);
                        }
                        @Override
                        public void onGvpRequestFailure(GvpException exception) {
                            executeCatalogRequestFromCw(session, channelId, order, user, isUserOffer);
                        }
                    }, DateUtils.HOUR_IN_MILLIS);
                } else {
                    executeCatalogRequestFromCw(session, channelId, order, user, isUserOffer);
                }
            }
        };

		// Every branch of both user callbacks ends in exactly one executeCatalogRequestFromCw
		// call.
		Analytics.getInstance().loadUser(userCallback);
	}

	protected final void executeCatalogRequestFromCw(GvpSession session, long channelId, String order, User user, boolean isUserOffer) {
		// The recommendation flag chooses the request builder and also sets taPage for analytics;
		// with recommendations off, taPage becomes NO_VALUE.
		if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
			this.taPage = this.getTaPage(channelId);
			startRequest(buildFilteredRequest(session, channelId, this.taPage, order, user, isUserOffer), channelId);
		} else {
			this.taPage = AnalyticsTracker.NO_VALUE;
			startRequest(buildPagedRequest(session, channelId, order, user, isUserOffer), channelId);
		}
	}

	@NonNull
	protected abstract GvpRequest buildFilteredRequest(GvpSession session, long channelId, String taPage, String order, User user, boolean isUserOffer);

	@NonNull
	protected abstract GvpRequest buildPagedRequest(GvpSession session, long channelId, String order, User user, boolean isUserOffer);

	/**
	 * Reads the channel's TA_PAGE search reference from the channel catalog. The channel may be
	 * missing from the catalog, and what is returned in that case depends on ChannelReferences.
	 */
	protected final String getTaPage(long channelId) {
	    Context context = getActivity();
		ItaasChannel channel = ChannelCatalog.getInstance(context).getChannelById(channelId);
		return ChannelReferences.getSearchReference(channel, "TA_PAGE");
	}

	private void startRequest(GvpRequest request, long channelId) {
		executeRequest(request);

		// channelId is stored after executeRequest is called, so later reloads, titles and paywall
		// lookups use this channel.
		this.channelId = channelId;
	}
	
	/*
	 * Analytics 
	 */
	
	@Override
    public final void onScrollIdle(int positionStart, int positionEnd) {
    	// Needs both the host activity and an adapter; scroll events that arrive before the grid
    	// exists are dropped.
    	if ((getActivity() == null) || (this.adapter == null)) return;
    	
    	Context context = getActivity().getApplicationContext();
    	ThematicHost thf = (ThematicHost) getActivity();
    	ItaasChannel channel = thf.getChannel();
    	ChannelCatalog catalog = ChannelCatalog.getInstance(context);

    	PlayerEventType type;
    	// Catch-up child channels report catch-up scroll events, and all other channels report
    	// thematic-area scrolls.
    	if (catalog.isChildOfCatchup(channel)) {
    		type = PlayerEventType.BROWSE_CATCHUPCHANNEL_SCROLL;
    	} else {
    		type = PlayerEventType.BROWSE_THEMATICAREA_SCROLL;
    	}

		// Sends the first visible position and the ids of the items in the visible range, tagged
		// with the subclass content type.
		AnalyticsTracker.trackScrollContentEvent(context, type, positionStart,
		                                         this.adapter.getVisibleItemIds(positionStart, positionEnd),
		                                         notifyListener());
	}
    
    /**
     * Content type of this grid, used for scroll analytics, breadcrumbs and the filter result
     * report.
     */
    public abstract ContentType notifyListener();
    
	public final Breadcrumb buildAnalyticsInfo() {
    	Breadcrumb.Builder builder = new Breadcrumb.Builder();
    	// The content-type flag is true when an order id other than -1 is set or when the stored
    	// channel has a title in the catalog.
    	builder.withSectionName(this.buildTitle(false))
    	       .withOrderFilter(this.getOrderById())
    	       .withUxReference(this.taPage)
    	       .withGenreFilter(getChannelTitle())
    	       .withContentType(this.notifyListener(), (this.getOrderById() != -1) || (this.getChannelTitle() != null));
    	return builder.breadcrumb;
    }

    @Nullable
    protected String getChannelTitle() {
        Context context = getContext();
        int channelId = (int) this.channelId;
        ItaasChannel channel = ChannelCatalog.getInstance(context)
                .getChannelById(channelId);
        // Null when the stored channel is not in the catalog, which includes the time before any
        // request has set channelId.
        return (channel != null) ? channel.title : null;
    }

    /*
     * Otros
     */
	
	protected static String getCommercialOffer (User user) {
		// A null user gives neutral values: an empty commercial offer, user id -1 and no
		// subscription filter. Requests are built this way when loading the user failed.
		return (user != null) ? user.commercialOffer : "";
	}
	
	protected static long getUserId (User user) {
		return (user != null) ? user.id : -1;
	}
	
	protected static String getSubscriptionsFilter (User user, boolean isUserOffer) {
		String filter = null;
		
		if (user != null) {
			// The filter is applied only in user-offer mode and only when the user can filter
			// subscribed contents; otherwise it stays null.
			if (isUserOffer && user.canFilterSubscribedContents) {
				filter = user.subscriptionsFilter;
			}
		}
		return filter;
	}
	
	@Override
    public final boolean isLastPage(int page) {
        // Only user-offer mode can report a last page. There it is true while totalCount exceeds
        // page, and false while totalCount is still -1.
        return this.userOffer ? this.totalCount > page : false;
    }
    
    @Override
    public final boolean isLocked() {
        return true;
    }
	
	@Override
    public final boolean hasAccess() {
        return this.userOffer;
    }
	
	@Override
	public final void showPaywall() {
	    // A negative channel id goes straight to the no-subscription state. Otherwise the
	    // channel's content is loaded as upsell material and delivered to upsellListener.
	    if (this.channelId < 0) {
	        this.showNoSubscription();
	    } else {
	        UpsellContentLoader loader = UpsellContentLoader.getInstance();
	        FragmentActivity activity = this.getActivity();
	        long channelId = this.channelId;
	        if (channelId >= 0 && activity != null) {
	            // The loader is a shared instance whose listener and channel are overwritten here,
	            // so the paywall that ran last receives the results.
	            loader.listener = upsellListener;
	            loader.channel = ChannelCatalog.getInstance(activity).getChannelById(channelId);
	            // Special channels load their links through ChannelLinkManager for this single
	            // channel id, with -1L as the last argument.
	            if (loader.channel != null && loader.channel.isSpecialChannel) {
	                ChannelLinkManager manager = ChannelLinkManager.getInstance();
	                manager.registerListener(loader);
	                ItaasChannel channel = loader.channel;
	                if (channel != null) {
	                    List<Long> ids = new ArrayList<>();
	                    ids.add(Long.valueOf(channel.id));
	                    manager.loadChannels(activity, ids, -1L);
	                }
	            } else {
	                // A channel missing from the catalog is treated as VOD and falls to the
	                // default branch, which loads through CatalogCache with a null channel.
	                ChannelType type = loader.channel != null ? ChannelType.fromInt(loader.channel.channelType) : ChannelType.VOD;
	                switch (type) {
	                    case LIVE: {
	                        ScheduleCache manager = ScheduleCache.getInstance();
	                        manager.registerListener(loader);
	                        manager.downloadChannelCatalogItems(activity, loader.channel);
	                        break;
	                    }
	                    case L7D: {
	                        ChannelCatalogManager manager = ChannelCatalogManager.getInstance();
	                        manager.registerListener(loader);
	                        manager.downloadChannelCatalogItems(activity, loader.channel);
	                        break;
	                    }
	                    // Mixed channel types load through CatalogManager, which is kept on the
	                    // loader.
	                    case LIVE_L7D:
	                    case VOD_LIVE:
	                    case VOD_L7D:
	                    case VOD_LIVE_L7D: {
	                        loader.allContentManager = CatalogManager.getInstance(activity);
	                        loader.allContentManager.setListener(loader);
	                        loader.allContentManager.loadChannelItems(activity, loader.channel);
	                        break;
	                    }
	                    default: {
	                        CatalogCache manager = CatalogCache.getInstance();
	                        manager.registerListener(loader);
	                        manager.downloadChannelCatalogItems(activity, loader.channel);
	                        break;
	                    }
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Receives upsell results. Each non-empty list is shown in a matching cover adapter built with
	 * this grid's breadcrumb; an empty, null or failed load shows the no-subscription state.
	 */
	private final UpsellListener upsellListener = new UpsellListener() {
	    
	    @Override
	    public void onLiveLoaded(List<ItaasSchedule> list) {
	        if (list != null && !list.isEmpty()) {
	            LiveCoverAdapter adapter = new LiveCoverAdapter<>(BaseCatalogFragment.this.getActivity(), BaseCatalogFragment.this.buildAnalyticsInfo());
	            adapter.setItems(list, false);
	            // The double cast through the raw type lets an adapter of a different item type be
	            // passed where BaseCoverAdapter<T> is expected; the compiler does not check this
	            // cast.
	            BaseCatalogFragment.this.showRelatedItems((BaseCoverAdapter<T>) (BaseCoverAdapter) adapter);
	        } else {
	            BaseCatalogFragment.this.showNoSubscription();
	        }
	    }
	    
	    @Override
	    public void onVoDLoaded(List<? extends VoDItem> list) {
	        if (list != null && !list.isEmpty()) {
	            VoDCoverAdapter adapter = new VoDCoverAdapter(BaseCatalogFragment.this.getActivity(), null, BaseCatalogFragment.this.buildAnalyticsInfo());
	            adapter.setItems((List<VoDItem>) list, false);
	            BaseCatalogFragment.this.showRelatedItems((BaseCoverAdapter<T>) (BaseCoverAdapter) adapter);
	        } else {
	            BaseCatalogFragment.this.showNoSubscription();
	        }
	    }
	    
	    @Override
	    public void onL7DLoaded(List<L7DItem> list) {
            if (list != null && !list.isEmpty()) {
	            L7DAdapter adapter = new L7DAdapter(BaseCatalogFragment.this.getActivity(), null, BaseCatalogFragment.this.buildAnalyticsInfo());
	            adapter.setItems(list, false);
	            BaseCatalogFragment.this.showRelatedItems((BaseCoverAdapter<T>) (BaseCoverAdapter) adapter);
	        } else {
	            BaseCatalogFragment.this.showNoSubscription();
	        }
	    }
	    @Override
	    public void onGenericLoaded(List<ItaasGenericCatalogItem> list) {
	        if (list != null && !list.isEmpty()) {
	            GenericCoverAdapter adapter = new GenericCoverAdapter(BaseCatalogFragment.this.getActivity(), null, BaseCatalogFragment.this.buildAnalyticsInfo());
	            adapter.setItems(list, false);
	            BaseCatalogFragment.this.showRelatedItems((BaseCoverAdapter<T>) (BaseCoverAdapter) adapter);
	        } else {
	            BaseCatalogFragment.this.showNoSubscription();
	        }
	    }
	    @Override
	    public void onLinksLoaded(ItaasChannel channel, List<ItaasLink> list) {
	        if (list != null && !list.isEmpty()) {
	            // Banner adapters also get a click handler bound to the activity and the channel
	            // the links came from.
	            BannerCoverAdapter adapter = new BannerCoverAdapter(BaseCatalogFragment.this.getActivity(), new BannerClickHandler(BaseCatalogFragment.this.getActivity()), channel, BaseCatalogFragment.this.buildAnalyticsInfo());
	            adapter.setItems(list, false);
	            BaseCatalogFragment.this.showRelatedItems((BaseCoverAdapter<T>) (BaseCoverAdapter) adapter);
	        } else {
	            BaseCatalogFragment.this.showNoSubscription();
	        }
        }
        
        @Override
        public void onLoadFailed() {
            BaseCatalogFragment.this.showNoSubscription();
        }
    };
    
}
