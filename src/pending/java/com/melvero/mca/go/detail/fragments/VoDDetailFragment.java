/*
 * Builds and drives the detail screen for a video-on-demand movie or series. onCreate reads the
 * launch arguments, onCreateView sizes and hides the widgets, and initData starts the rights load,
 * whose onUserRights callback stores the user's rights and then asks for the content and the
 * subscriptions. updateView renders a loaded item as either a movie (playback info, rights, tag
 * progress) or a series (seasons spinner, episodes, current-episode tracking), and then requests
 * related content by the item's first genre. currentItem, userRights, episodes and selectedEpisode
 * are shared state that refreshView reapplies on each start and on each cast event delivered
 * through EventBus. Button and episode callbacks lead to playback, tagging, sharing and purchase
 * dialogs.
 */
package com.melvero.mca.go.detail.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cl.movistarplay.R;

import com.melvero.mca.player.core.model.MediaKind;
import com.melvero.mca.go.analytics.trackers.AnalyticsTracker;
import com.melvero.mca.go.analytics.events.AnalyticsEventType;
import com.melvero.mca.go.core.actions.DialogHelper;
import com.melvero.mca.go.core.actions.PlaybackLauncher;
import com.melvero.mca.go.core.events.PlaybackEvent;
import com.melvero.mca.go.cast.CastManager;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.config.AppHelper;
import com.melvero.mca.go.common.dialogs.ErrorDialog;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.utils.ResourceUtils;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.decorations.SpaceItemDecoration;
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout;
import com.melvero.mca.go.common.widgets.layouts.PlaybackInfoLayout;
import com.melvero.mca.go.common.widgets.layouts.VoDDetailCoverLayout;
import com.melvero.mca.go.common.widgets.recyclerViews.ButtonsRecyclerView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorCheckedTextView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.detail.adapters.ButtonItem;
import com.melvero.mca.go.detail.adapters.ButtonsAdapter;
import com.melvero.mca.go.detail.adapters.EpisodeRightsListener;
import com.melvero.mca.go.detail.adapters.EpisodesAdapter;
import com.melvero.mca.go.detail.adapters.EpisodesBinder;
import com.melvero.mca.go.detail.adapters.EpisodesObserver;
import com.melvero.mca.go.detail.adapters.RightsListener;
import com.melvero.mca.go.detail.adapters.SeasonsAdapter;
import com.melvero.mca.go.detail.adapters.listeners.EpisodeActionListener;
import com.melvero.mca.go.detail.adapters.listeners.ItemActionListener;
import com.melvero.mca.go.detail.adapters.listeners.MovieActionListener;
import com.melvero.mca.go.detail.controllers.EpisodePurchaseDialog;
import com.melvero.mca.go.detail.controllers.EpisodeRightsChecker;
import com.melvero.mca.go.detail.controllers.MovieRightsChecker;
import com.melvero.mca.go.detail.controllers.PurchaseDialog;
import com.melvero.mca.go.detail.controllers.RightsCallback;
import com.melvero.mca.go.detail.managers.playback.PlaybackPreparer;
import com.melvero.mca.go.detail.managers.playback.PlaybackRequest;
import com.melvero.mca.go.detail.managers.related.RelatedContentLoader;
import com.melvero.mca.go.detail.managers.related.RelatedContentTask;
import com.melvero.mca.go.detail.managers.related.listeners.PlaybackActionListener;
import com.melvero.mca.go.detail.managers.services.ServiceRightsChecker;
import com.melvero.mca.go.detail.managers.tags.ProductTagger;
import com.melvero.mca.go.detail.managers.tags.TagProductTask;
import com.melvero.mca.go.detail.managers.tags.UntagProductTask;
import com.melvero.mca.go.detail.utils.PricingHelper;
import com.melvero.mca.go.detail.utils.RightsFinder;
import com.melvero.mca.go.navigation.DetailNavigator;
import com.melvero.mca.go.home.adapters.rows.RelatedContentAdapter;
import com.melvero.mca.go.home.builders.HomeNavigator;
import com.melvero.mca.go.home.builders.HomeSection;
import com.melvero.mca.go.session.SessionRunner;
import com.melvero.mca.go.text.StringFormatter;
import com.melvero.mca.go.mycontents.managers.MyContentsManager;
import com.melvero.mca.go.mycontents.managers.listeners.MyContentsListener;
import com.melvero.mca.go.player.cast.bus.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.bus.events.CastDisconnectEvent;
import com.melvero.mca.go.player.cast.bus.events.CastIdleEvent;
import com.melvero.mca.go.player.cast.bus.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.bus.events.CastPlayingEvent;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.loaders.SubscriptionLoader;
import com.melvero.mca.gvpclient.loaders.listeners.UserRightsListener;
import com.melvero.mca.gvpclient.requests.gvp.movies.MovieRequest;
import com.melvero.mca.gvpclient.requests.itaas.RequestConstants;
import com.melvero.mca.gvpclient.requests.itaas.catalog.CatalogRequest;
import com.melvero.mca.gvpclient.requests.itaas.products.ProductsRequest;
import com.melvero.mca.gvpclient.requests.itaas.series.EpisodeRequest;
import com.melvero.mca.gvpclient.requests.itaas.series.SeasonRequest;
import com.melvero.mca.gvpclient.utils.SortFormatter;
import com.melvero.mca.gvpclient.model.CurrentEpisode;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.CatalogSortType;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.model.type.SortOrder;
import com.melvero.mca.gvpclient.model.type.TagType;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for movie buttons, episode rows, item actions, related content and cast
 * state, and for rights and subscription loading, so a single instance holds all the state these
 * callbacks read.
 */
public class VoDDetailFragment extends BaseDetailFragment implements
    MovieActionListener,
    EpisodeActionListener,
    ItemActionListener,
    PlaybackActionListener,
    UserRightsListener {

    /**
     * Packs the five values into the argument bundle under fixed keys; onCreate reads them back
     * with the same keys, so renaming a key here means changing it there as well.
     */
    public static VoDDetailFragment newInstance(final int catalogItemType, final long idDetail,
                                                final String iconUrl, final String trackID, final String uxRef) {
        StringBuilder builder = new StringBuilder();
        builder.append("[newInstance]: catalogItemType[").append(catalogItemType).append("] idDetail[").append(idDetail);
        builder.append("] trackId[").append(trackID).append("] uxReference[").append(uxRef).append("]");

        VoDDetailFragment fragment = new VoDDetailFragment();

        Bundle args = new Bundle();
        args.putInt("catalogItemType", catalogItemType);
        args.putLong("id", idDetail);
        args.putString("iconUrl", iconUrl);
        args.putString("trackID", trackID);
        args.putString("uxReference", uxRef);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Log tag string for this fragment.
     */
    static final String TAG = "VoDDetailFragment";

    // --------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------
    private String trackId, uxReference;
    /**
     * Set by playContent together with currentContent, so a later successful PlaybackEvent can
     * relaunch with the same media type, movie or trailer.
     */
    private MediaType playbackMediaType;

    /**
     * coverHeight, infoHeight and itemSpacing are derived from screenWidth in onCreateView;
     * catalogItemType comes from the arguments and is -1 when absent.
     */
    private int catalogItemType, coverHeight, infoHeight, itemSpacing;
    /**
     * Id of the shown content, -1 when the argument is missing; passed to loadMovie on each rights
     * result and on retry.
     */
    long contentId;
    private ContentItem currentContent;
    String iconUrl;

    /**
     * Set in onCreateView and decides the button width and the info height ratio.
     */
    boolean isTablet;
    /**
     * Episode list consulted by refreshView and by the cast-state search in onPlaybackState; a
     * null or empty list skips that search.
     */
    List<ItaasEpisode> episodes;
    /**
     * Created on the first subscriptions result and then refilled in place, so the cover layout
     * and the related adapter keep sharing the same instance.
     */
    ArrayList<Subscription> userSubscriptions;
    int screenWidth;
    /**
     * Null until the first onUserRights; after that the same list object is cleared and refilled,
     * while onRetry swaps in a new empty one.
     */
    List<UserRight> userRights;

    // User Tags Listener
    private MyContentsListener<UserTag> userTagsListener;
    /**
     * Id returned by MyContentsManager.register, needed to unregister the previous user-tags
     * listener before a new one is registered.
     */
    int userTagsListenerId;
    /**
     * Keeps the latest tag callback strongly reachable, because ProductTagger.callbacks stores it
     * only behind a WeakReference and it could otherwise be collected before the task reports
     * back.
     */
    private TagProductCallback tagProductCallback;

    // User Current Episode Listener
    MyContentsListener<CurrentEpisode> currentEpisodeListener;
    /**
     * Registration id for the current-episode listener that updateView registers for a series when
     * no pending item is set.
     */
    int currentEpisodeListenerId;

    // Views
    VoDDetailCoverLayout coverLayout;
    /**
     * Episode rows for a series; stays hidden after creation in the shown code.
     */
    RecyclerView episodesView;
    private RecyclerView subscriptionsView;
    private View infoContainer;

    ButtonsRecyclerView buttonsView;
    private LinearLayout subscriptionsLayout;
    private LabelDetailLayout rentedLabel;
    LabelDetailLayout expirationLabel;
    private LabelDetailLayout chromecastLabel;

    /**
     * Shown only for movies, through showPlaybackInfo; updateProgress draws the viewing progress
     * from a user tag into it.
     */
    PlaybackInfoLayout playbackInfoLayout;
    DecoratorCheckedTextView playbackInfoLink;
    /**
     * Gets its adapter, initial selection and listener only in setSeasons, once the seasons list
     * has arrived.
     */
    Spinner seasonsSpinner;
    private FrameLayout relatedContainer;
    private View relatedView;
    private RelatedContentAdapter relatedAdapter;

    /**
     * errorPageView offers a retry that forces a reload; errorSeriesView offers a back action and
     * appears when series data cannot be requested.
     */
    View errorPageView, errorSeriesView;

    // Adapters
    EpisodesAdapter episodesAdapter;
    /**
     * Created in setSeasons; showEpisodeDetail resolves an episode's season through it.
     */
    SeasonsAdapter seasonsAdapter;
    ButtonsAdapter buttonsAdapter;
    private HomeNavigator homeNavigator;

    // Data
    SimpleItem currentItem;
    /**
     * Passed to updateEpisodeRights, which returns early when it is null.
     */
    ItaasEpisode selectedEpisode;
    /**
     * When set before a series loads, it supplies the series, season and episode ids to open
     * directly, and updateView clears it after one use.
     */
    SimpleItem pendingItem;
    /**
     * When set, onCurrentEpisodes opens this season, keeping the user's current episode only if it
     * belongs to the same season.
     */
    SimpleItem pendingSeason;

    // --------------------------------------------------------------------------
    // Fragment
    // --------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate Main View
        final View mainView = inflater.inflate(R.layout.fragment_detail_vod, container, false);

        // Get Screen Size and dimensions
        isTablet = ScreenUtils.isTablet(getActivity());
        // Local copy of the field so the anonymous click listeners below can capture it as an
        // effectively final value.
        final boolean isTablet = this.isTablet;
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // Gives the cover roughly a 16:9 ratio: a 1080 px wide screen yields 1080 / 1.78 = 606.7,
        // truncated to 606 px.
        coverHeight = (int) (screenWidth / 1.78);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.padding_detail) / 2;
        if (isTablet) {
            // Tablet info area is 38% of the width, phone 82%: 1080 px gives 410 px on a tablet
            // and 885 px on a phone.
            infoHeight = (int) (screenWidth * 0.38);
        } else {
            infoHeight = (int) (screenWidth * 0.82);
        }

        // Cover Layout
        coverLayout = (VoDDetailCoverLayout) mainView.findViewById(R.id.widget_cover_vod_detail);
        coverLayout.setSize(screenWidth, coverHeight);

        // Info Container
        infoContainer = mainView.findViewById(R.id.container_info_vod_detail);
        // Forces the info container to the full screen width, creating wrap-content height params
        // when the view has none yet.
        ViewGroup.LayoutParams layoutParams = infoContainer.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = screenWidth;
        } else {
            layoutParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoContainer.setLayoutParams(layoutParams);
        }

        // Rented Label
        rentedLabel = (LabelDetailLayout) mainView.findViewById(R.id.rented_vod_detail);
        // Each label is sized to the screen width and hidden until rights, expiration or cast
        // state give it something to show.
        rentedLabel.setSize(screenWidth);
        rentedLabel.setVisibility(View.GONE);

        // Expiration Label
        expirationLabel = (LabelDetailLayout) mainView.findViewById(R.id.expiration_date_vod_detail);
        expirationLabel.setSize(screenWidth);
        expirationLabel.setVisibility(View.GONE);

        // Chromecast Label
        chromecastLabel = (LabelDetailLayout) mainView.findViewById(R.id.label_fragment_detail_vod_chromecast);
        chromecastLabel.setSize(screenWidth);
        chromecastLabel.setVisibility(View.GONE);

        // Playback Info
        playbackInfoLayout = (PlaybackInfoLayout) mainView.findViewById(R.id.widget_playback_info_vod_detail);
        // Playback info and its series link start hidden; updateView shows the one that matches
        // the content type.
        playbackInfoLayout.setVisibility(View.GONE);
        playbackInfoLink = (DecoratorCheckedTextView) mainView.findViewById(R.id.link_playback_info_serie_detail);
        playbackInfoLink.setVisibility(View.GONE);

        // Seasons Spinner
        seasonsSpinner = (Spinner) mainView.findViewById(R.id.seasons_spinner_vod_detail);
        seasonsSpinner.setVisibility(View.GONE);

        // Episodes List
        episodesView = (RecyclerView) mainView.findViewById(R.id.episodes_recyclerView);
        // Nested scrolling is off so the list scrolls with the enclosing page instead of on its
        // own; fixed size lets the RecyclerView skip relayout when only the item contents change.
        episodesView.setNestedScrollingEnabled(false);
        episodesView.setHasFixedSize(true);
        episodesView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add space decorator to vertical items list
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.padding_detail);
        // This local itemSpacing shadows the field and holds the full padding_detail, not half of
        // it; a 30 px padding gives a 10 px gap between episode rows.
        episodesView.addItemDecoration(new SpaceItemDecoration(itemSpacing / 3));
        episodesAdapter = new EpisodesAdapter(getActivity(), this);
        episodesView.setAdapter(episodesAdapter);
        // Hidden at creation; the shown code never makes it visible.
        episodesView.setVisibility(View.GONE);

        // Subscriptions List
        subscriptionsLayout = (LinearLayout) mainView.findViewById(R.id.linearlayout_subscriptions_detail);
        subscriptionsLayout.setVisibility(View.GONE);
        subscriptionsView = (RecyclerView) mainView.findViewById(R.id.subscriptions_detail);

        // Buttons List
        buttonsView = (ButtonsRecyclerView) mainView.findViewById(R.id.buttons_vod_detail);
        if (isTablet) {
            // On tablets the buttons row is narrowed by the full padding on each side: 1080 px
            // screen with 30 px padding gives 1020 px, plus bottom padding.
            buttonsView.setWidth(screenWidth - (itemSpacing * 2));
            buttonsView.setPadding(0 , 0, 0, itemSpacing);
        }
        // The fragment is passed twice because it implements both listener interfaces the adapter
        // expects.
        buttonsAdapter = new ButtonsAdapter(getActivity(), this, this);
        buttonsView.setAdapter(buttonsAdapter);

        // Related Content List
        relatedContainer = (FrameLayout) mainView.findViewById(R.id.related_contents);
        // homeNavigator is created in onCreate, which the fragment lifecycle runs before
        // onCreateView, so it is already non-null here.
        relatedView = homeNavigator.createSection(HomeSection.RELATED_CONTENT);
        // Related items are tracked under the detail-recommendation event, and swipes on the
        // section under its own swipe event.
        relatedAdapter = new RelatedContentAdapter(getActivity(), homeNavigator.tracker, AppHelper.getInstance().getSettings(), AnalyticsEventType.BROWSE_DETAIL_RECOMMENDATION);
        homeNavigator.bindSection(relatedView, relatedAdapter, AnalyticsEventType.BROWSE_DETAIL_RECOMMENDATION_SWIPE);
        relatedContainer.addView(relatedView);

        // Series Error Message
        errorSeriesView = mainView.findViewById(R.id.widget_detail_error_series);
        errorSeriesView.setVisibility(View.GONE);
        ((DecoratorTextView) mainView.findViewById(R.id.link_error_series))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The series error offers only a way back, not a retry.
                    getActivity().onBackPressed();
                }
            });

        // Error Message
        errorPageView = mainView.findViewById(R.id.widget_detail_error_page);
        errorPageView.setVisibility(View.GONE);
        ((DecoratorTextView) mainView.findViewById(R.id.link_error_page))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Retry passes force=true so the rights load is redone instead of served from
                    // what the loader already has.
                    initData(true);
                }
            });

        // LOAD DATA
        initData(false);

        // Return Main View
        return mainView;
    }

    /**
     * Starts the load chain: SubscriptionLoader reports to this fragment as UserRightsListener,
     * and onUserRights then loads the content and the subscriptions.
     */
    private void initData(final boolean force) {
        StringBuilder sb = new StringBuilder();
        sb.append("[init]: ").append(contentId);
        SubscriptionLoader.load(getActivity(), this, force);
    }

    /**
     * Runs MovieSessionTask for the given id through GvpApi, bound to this fragment.
     */
    private void loadMovie(final long contentId) {
        StringBuilder sb = new StringBuilder();
        sb.append("[getMovie] contentId[").append(contentId).append("]");
        GvpApi.runTask(getActivity(), new MovieSessionTask(this, contentId));
    }

    /**
     * Null check covers calls made when the view has not been created or has already been
     * released.
     */
    final void showSeriesError() {
        if (errorSeriesView != null) {
            errorSeriesView.setVisibility(View.VISIBLE);
        }
    }

    // --------------------------------------------------------------------------
    // User Tags
    // --------------------------------------------------------------------------

    final void observeUserTags() {
        // Called from onStartInternal and from updateView for movies; dropping the earlier
        // registration first keeps the manager from holding several listeners bound to this
        // fragment.
        MyContentsManager manager = MyContentsManager.get(getActivity());
        // Each start and each movie load calls this: the listener registered before is dropped
        // first, so only one stays registered.
        if (userTagsListener != null) manager.unregister(userTagsListenerId);
        userTagsListener = new UserTagsListener(this, manager);
        userTagsListenerId = manager.register(userTagsListener);
    }

    /**
     * Only MovieType.MOVIE counts; episodes, seasons and series all take the series path in
     * refreshView and updateView.
     */
    private static boolean isMovie(SimpleItem item) {
        return (item.getMovieType() == MovieType.MOVIE);
    }

    /**
     * Requests the episodes of one season; without app configuration there is nothing to request,
     * so the series error is shown.
     */
    private void loadSeason(final ItaasSeason season, final CurrentEpisode current) {
        AppConfig config = AppHelper.getInstance().appConfig;
        if (config == null) {
            showSeriesError();
            return;
        }
        // Response is cached for 3 * 60 * 60 * 1000 = 10,800,000 ms, three hours;
        // SeasonEpisodesCallback receives the season and current episode to continue the chain.
        GvpApi.executeCached(new SeasonRequest(config, season.id, RequestConstants.DEFAULT_CACHE), 3 * 60 * 60 * 1000L, true, new SeasonEpisodesCallback(this, season, current));
    }

    /**
     * Issues an EpisodeRequest for the given item's id, not for current.episodeId, and hands
     * current on to SeriesSeasonsCallback; a missing configuration shows the series error.
     */
    private void loadCurrentEpisode(final SimpleItem item, final CurrentEpisode current) {
        AppConfig config = AppHelper.getInstance().appConfig;
        if (config == null) {
            showSeriesError();
            return;
        }
        GvpApi.executeCached(new EpisodeRequest(config, item.id, RequestConstants.DEFAULT_CACHE), 3 * 60 * 60 * 1000L, true, new SeriesSeasonsCallback(this, current));
    }

    /**
     * Binds the movie to the playback info widget and reveals it.
     */
    private void showPlaybackInfo(final SimpleItem item) {
        playbackInfoLayout.setView(item);
        playbackInfoLayout.setVisibility(View.VISIBLE);
    }

    // --------------------------------------------------------------------------
    // Activity Life Cycle
    // --------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the navigator and arguments are ready when views are built.
        super.onCreate(savedInstanceState);

        homeNavigator = new HomeNavigator(getActivity());

        // Arguments
        trackId = getArguments().getString("trackID", null);
        // Missing arguments fall back to null strings, and to -1 for the type and id.
        uxReference = getArguments().getString("uxReference", null);
        catalogItemType = getArguments().getInt("catalogItemType", -1);
        contentId = getArguments().getLong("id", -1);
        iconUrl = getArguments().getString("iconUrl", null);

        StringBuilder builder = new StringBuilder();
        builder.append("[onCreate]: trackId[").append(trackId).append("] uxReference[");
        builder.append(uxReference).append("]");
    }

    /**
     * The isRegistered guard lets this run more than once without unregistering a subscriber that
     * is not registered.
     */
    @Override
    protected final void unregisterBus() {
        //Unregister eventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus registration is guarded because registering the same subscriber twice makes
     * greenrobot EventBus throw; views are refreshed and tag observation re-registered each start.
     */
    @Override
    protected final void onStartInternal() {
        //Register eventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reapplies rights and episodes for the content already loaded; it does nothing before the
        // first item arrives.
        refreshView();

        observeUserTags();
    }

    // --------------------------------------------------------------------------
    // Related Contents Listener
    // --------------------------------------------------------------------------
    @Override
    public final void onRelatedContentLoaded(final List<ItaasVodCatalogItem> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("[onRelatedContentItemsSuccess] : ").append(list);

        //If have not related content, hide related Layout
        if (list.isEmpty()) {
            // An empty result hides the whole related section instead of showing an empty row.
            relatedContainer.setVisibility(View.GONE);
        } else {
            relatedContainer.setVisibility(View.VISIBLE);
            relatedAdapter.setItems(list);
            // Passes the current subscriptions along with the items, so the adapter has them even
            // if onSubscriptions ran before this adapter had items.
            relatedAdapter.setSubscriptions(userSubscriptions);
        }
    }

    @Override
    public final void hideRelatedContent() {
        // Called by the related loader when it has nothing to show.
        relatedContainer.setVisibility(View.GONE);
    }

    @Override
    public final void openDetail(final SimpleItem item) {
        // Ignored when detached or when no item was tapped, because navigation needs the activity.
        if (getActivity() == null || item == null) {
            return;
        }
        DetailNavigator.navigate(getActivity(), item);
    }

    // --------------------------------------------------------------------------
    // Buttons Listener
    // --------------------------------------------------------------------------

    @Override
    public final void onPlayMovie(final ContentItem item) {
        // A null item is ignored; otherwise playback starts as MediaType.MOVIE.
        if (item == null) {
            return;
        }
        playContent(item, MediaType.MOVIE);
    }

    /**
     * Records the content and type first so onEvent can relaunch them after playback preparation
     * succeeds, then tracks the view in analytics.
     */
    private void playContent(final ContentItem contentItem, final MediaType type) {
        playbackMediaType = type;
        currentContent = contentItem;

        //Analytics
        AnalyticsTracker.track(getActivity(), contentItem);

        // Network catch-up content is never launched from here; an error dialog is shown instead.
        if (contentItem.commercializationType == CommercializationType.NETWORK_CATCHUP) {
            DialogHelper.showCatchupError();

        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("[play] content [").append(currentContent).append("]");

            // Launches with the track id and ux reference from the arguments and an UNKNOWN
            // analytics event type.
            PlaybackLauncher.launch(currentContent, playbackMediaType, trackId, uxReference, AnalyticsEventType.UNKNOWN);
        }
    }

    @Override
    public final void onPlayTrailer(final ContentItem item) {
        //Play trailer
        if (item == null) {
            return;
        }
        playContent(item, MediaType.TRAILER);
    }

    /**
     * Tag product with the chosen Tag
     * @param tagType		Selected Tag Type
     * @param item			Movie or Episode
     */
    @Override
    public final void tagProduct(final TagType tagType, final SimpleItem item) {
        // Needs both an activity to run the task and an item to tag; otherwise nothing happens.
        if (getActivity() == null || item == null) {
            return;
        }

        ProductTagger tool = ProductTagger.getInstance();

        Activity activity = getActivity();
        // This path always sets the tag to true; removal goes through untagProduct.
        Boolean value = true;
        TagProductCallback listener = new TagProductCallback(this, item, tagType);
        tagProductCallback = listener;

        // Flush MyContents
        MyContentsManager.flush();

        long id = item.id;
        // The product type is derived from the item's movie type, so movies and episodes are
        // tagged as different product kinds.
        ProductType productType = ProductType.fromMovieType(item.getMovieType());

        // Tag Product with given value
        tool.callbacks.put(id, new WeakReference<>(listener));
        StringBuilder builder = new StringBuilder();
        builder.append("[tagProduct] tag movie as ").append(tagType.name());
        builder.append(": ").append(value.toString());
        // Registers the callback under the item id before the task runs, so the result can be
        // routed back to this callback.
        TagProductTask task = new TagProductTask(tool, id, tagType, productType, value);
        GvpApi.runTask(activity, task);
    }

    /**
     * Copies the rights into the buttons adapter and decides the movie's entitlement right here,
     * except for catch-up, which waits on a service check.
     */
    private void updateMovieRights(final SimpleItem item, final List<UserRight> userRights) {
        if (buttonsAdapter == null || item == null || userRights == null)  {
            return;
        }
        ButtonsAdapter adapter = buttonsAdapter;
        MovieRightsCallback callback = new MovieRightsCallback(this);
        // The adapter keeps its own copy of the rights, so later changes to this.userRights do not
        // reach it until the next refresh.
        adapter.item = item;
        adapter.userRights = new ArrayList<>(userRights);
        adapter.callback = callback;

        MovieRightsChecker checker = new MovieRightsChecker(adapter.context, adapter.item, adapter.userRights);
        // The checker reports through RightsListener, which works on the buttons adapter.
        checker.listener = new RightsListener(adapter);

        // Catchup rights depend on the advanced TV service
        if (checker.item.getCommercializationType() == CommercializationType.NETWORK_CATCHUP) {
            // For catch-up, entitlement comes from the advanced-TV service check, and the local
            // rights lookup below is skipped.
            ServiceRightsChecker.check(checker.context, ServiceTypeName.ADVANCED_TV, new RightsCallback(checker));
            return;
        }

        List<UserRight> rights = checker.userRights;
        CommercializationItem commercialItem = checker.item;
        UserRight right;
        // Looks up by commercial id first, then by any of the item's subscriptions; with a null
        // item or an empty rights list the answer is false.
        if (commercialItem != null && rights != null && !rights.isEmpty()) {
            right = RightsFinder.findByCommercialId(commercialItem.getCommercialId(), rights);
            if (right == null) {
                right = RightsFinder.findBySubscriptions(commercialItem.getSubscriptions(), rights);
            }
        } else {
            right = null;
        }
        // true only when a right was found: rights holding the item's commercial id give true even
        // when its subscriptions match nothing.
        checker.onResult(right != null);
    }

    /**
     * Episode counterpart of updateMovieRights: it needs an episode, the rights and the linked
     * series item, and passes the check on to EpisodeRightsChecker.
     */
    private void updateEpisodeRights(final SimpleItem linkedItem, final ItaasEpisode episode, final List<UserRight> userRights) {
        if (buttonsAdapter == null || episode == null || userRights == null)  {
            return;
        }
        ButtonsAdapter adapter = buttonsAdapter;
        EpisodeRightsCallback callback = new EpisodeRightsCallback(this);
        // Checked after the callback is built, but before the adapter is changed, so a null series
        // item leaves the adapter as it was.
        if (linkedItem == null) {
            return;
        }
        adapter.item = linkedItem;
        adapter.episode = episode;
        adapter.userRights = new ArrayList<>(userRights);
        adapter.callback = callback;

        // The content item is built from the adapter's copy of the rights, so it matches what the
        // checker sees.
        ContentItem content = ContentItem.fromEpisode(episode, adapter.userRights);
        new EpisodeRightsChecker(adapter.context, episode, adapter.userRights).check(new EpisodeRightsListener(adapter, content));
    }

    /**
     * Mirror of tagProduct without a value: it flushes MyContents, registers the callback weakly
     * under the item id and runs UntagProductTask.
     */
    @Override
    public final void untagProduct(final TagType type, final SimpleItem item) {
        if (getActivity() == null || item == null) {
            return;
        }

        ProductTagger tool = ProductTagger.getInstance();

        Activity activity = getActivity();
        UntagProductCallback listener = new UntagProductCallback(this, item);
        MyContentsManager.flush();
        long id = item.id;
        ProductType productType = ProductType.fromMovieType(item.getMovieType());

        // The callback is referenced only weakly here and from this method's locals.
        tool.callbacks.put(id, new WeakReference<>(listener));
        UntagProductTask task = new UntagProductTask(tool, id, type, productType);
        GvpApi.runTask(activity, task);
    }

    // -------------------------
    // Episode Listener
    // -------------------------

    @Override
    public final void onEpisodeSelected(final ItaasEpisode episode) {
        // Selecting an episode row opens the same purchase dialog as onPurchaseEpisode.
        showEpisodeDetail(episode);
    }

    // --------------------------------------------------------------------------
    // Episode Listener
    // --------------------------------------------------------------------------

    private void showEpisodeDetail(final ItaasEpisode episode) {
        // Resolves the episode's season through the seasons adapter; an episode whose season is
        // not in the list opens nothing.
        if (getActivity() == null || episode == null) {
            return;
        }
        ItaasSeason season = seasonsAdapter.getSeason(episode.seasonId);
        if (season == null) {
            return;
        }
        // The fragment's root view must be a FrameLayout for this cast, since the dialog is
        // attached to it.
        EpisodePurchaseDialog dialog = new EpisodePurchaseDialog(getActivity(), (FrameLayout) getView());
        dialog.listener = new EpisodePurchaseListener(this);
        dialog.show(season, episode);
    }

    // --------------------------------------------------------------------------
    // Item Action Listener
    // --------------------------------------------------------------------------

    @Override
    public final void showPurchaseDialog(PricingModel pricing, PaymentType paymentType) {
        // Builds the dialog for currentItem, so it relies on an item having been loaded.
        if (getActivity() == null) {
            return;
        }
        PurchaseDialog dialog = new PurchaseDialog(getActivity(), (FrameLayout) getView());
        dialog.listener = new PurchaseListener(this);
        ProductType productType = ProductType.fromMovieType(currentItem.getMovieType());
        // PricingHelper turns the pricing model into the price value the dialog shows next to the
        // item.
        dialog.show(currentItem, pricing, paymentType, productType, PricingHelper.getPricing(pricing));
    }

    @Override
    public final void showNoSubscription() {
        if (getActivity() == null) {
            return;
        }
        // Only shows a fixed title and message; nothing is loaded.
        DialogHelper.showDialog(R.string.vod_detail_no_subscribed_title, R.string.vod_detail_no_subscribed_message);
    }

    @Override
    public final void shareItem(final SimpleItem item) {
        // The template takes the type, a slug and the id as arguments one, two and three; the slug
        // lowercases the title and turns each space into a dash, so "The Big Day" becomes
        // "the-big-day".
        if (item == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("http://www.vodplay.example/details/%1$s/%2$s-%3$s");
        // Any type other than MOVIE, including episodes and seasons, is shared as a series.
        String type = item.getMovieType() == MovieType.MOVIE ? "movie" : "serie";
        String title = item.title.toLowerCase().replace(" ", "-");

        DialogHelper.shareUrl(StringFormatter.format(builder.toString(), type, title, String.valueOf(item.id)));
    }

    @Override
    public final void preparePlayback(final ContentItem item, final MediaType mediaType) {
        if (getActivity() == null) {
            return;
        }

        // getInstance may yield null, and then nothing is prepared.
        PlaybackPreparer playPrepare = PlaybackPreparer.getInstance(getActivity());
        if (playPrepare == null || item == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[onPreparePlayback]: id[").append(item.id).append("] title[").append(item.title).append("]");

        //Get session token
        String token = GvpApi.getSession().user.token;

        // Stored on the preparer before any type check, so even unsupported types leave it there.
        playPrepare.contentItem = item;
        StringBuilder builder = new StringBuilder();
        builder.append("[preparePlayback] movie ").append(item.id).append(" - ").append(item.title);

        // Only movies and episodes request media sessions; other types just fall through to
        // setting the pending content.
        if (item.movieType == MovieType.EPISODE || item.movieType == MovieType.MOVIE) {
            playPrepare.token = token;

            // Request the media sessions
            ArrayList<Media> medias = PlaybackPreparer.buildMediaList(item, mediaType);
            // No request is made when the built list is empty, for example when the item has no
            // media of the requested type.
            if (medias.size() > 0) {
                List<Media> localMedias = item.getMedia(mediaType);
                // MediaKind.MOVIE is used for episodes as well; the local media list comes from
                // the item itself.
                GvpApi.runTask(playPrepare.getContext(),
                    new PlaybackRequest(playPrepare, item.id, MediaKind.MOVIE, localMedias, medias));
            }

        } else {
            builder = new StringBuilder();
            builder.append("[preparePlayback] only movies or episodes supported! no support for ");
            builder.append(item.movieType);
        }

        //Set pending content in base
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).pendingContent = item;
        }
    }


    // --------------------------------------------------------------------------
    // Playback Listener
    // --------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PlaybackEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onEvent]: ").append(event);

        // All ok, launch playback
        if (event.success) {
            // currentContent is set by playContent; when it is null there is nothing to relaunch
            // and a success event is ignored.
            if (currentContent != null) {
                PlaybackLauncher.launch(currentContent, playbackMediaType, trackId, uxReference, AnalyticsEventType.UNKNOWN);
            }

        // Show error
        } else {
            // A failure shows a generic error dialog, unless the fragment is detached.
            if (getActivity() == null) {
                return;
            }
            ErrorDialog.show(getActivity());
        }
    }

    // --------------------------------------------------------------------------
    // Playback Action Listener
    // --------------------------------------------------------------------------

    @Override
    public final void onBlockTVOD() {
        // Each of these three callbacks only changes what the rented label displays.
        rentedLabel.setBlockTVOD();
    }

    @Override
    public final void onPurchaseNotAvailable() {
        rentedLabel.setPurchaseNotAvailable();
    }

    @Override
    public final void onPlaybackNotAvailable() {
        rentedLabel.setPlaybackNotAvailable();
    }

    @Override
    public final void onPlaybackState(final ContentItem currentEpisode, final boolean isLocal, final boolean isCurrentItemTrailer) {
        // For local playback the label describes the given item; otherwise it depends on what the
        // cast device is playing.
        if (isLocal) {
            setChromecastLabel(currentEpisode, isCurrentItemTrailer);
        } else {
            // Trailers and movies shown remotely hide the label; for a series the loaded episodes
            // are searched for the one being cast.
            if (isCurrentItemTrailer || currentEpisode.movieType == MovieType.MOVIE) {
                hideChromecastLabel();
            } else {
                //Check all episodes
                boolean hasItemBeenFound = false;
                final CastManager manager = CastManager.getInstance();
                // Stops at the first episode the connected cast device reports as playing; with no
                // episodes or no connection the label is hidden.
                if (episodes != null && !episodes.isEmpty() && manager.isConnected()) {
                    for (ItaasEpisode episode : episodes) {
                        if (manager.isPlaying(episode.id, MediaType.MOVIE)) {
                            // The label is built from the matching episode with the user's rights,
                            // and never as a trailer.
                            setChromecastLabel(ContentItem.fromEpisode(episode, userRights), false);
                            hasItemBeenFound = true;
                            break;
                        }
                    }
                }
                if (!hasItemBeenFound) {
                    hideChromecastLabel();
                }
            }
        }
    }

    /**
     * Hides the cast label if the view exists.
     */
    private void hideChromecastLabel() {
        if (chromecastLabel != null) {
            chromecastLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the message by content kind: trailer and movie name the device, while an episode
     * adds its season and episode numbers.
     */
    private void setChromecastLabel(final ContentItem item, final boolean isTrailer) {
        Context context = getActivity();

        // Check Context
        if (item == null || context == null) {
            return;
        }

        //Build the message depending on the content
        StringBuilder sb = new StringBuilder();
        sb.append("[setChromeCastLabel]: ").append(item.title);

        String message;
        final CastManager manager = CastManager.getInstance();

        if (isTrailer) {
            message = context.getString(R.string.chromecast_trailer_is_playing, manager.getDeviceName());
        } else {
            if (item.movieType == MovieType.MOVIE) {
                message = context.getString(R.string.chromecast_movie_or_live_is_playing, manager.getDeviceName());
            } else {
                message = context.getString(R.string.chromecast_serie_is_playing);
                // The series text is filled with the season number, the episode number and the
                // device name, in that order.
                message = StringFormatter.format(message, String.valueOf(item.seasonNumber), String.valueOf(item.episodeNumber), manager.getDeviceName());
            }
        }

        //Set chromecast label
        if (chromecastLabel != null) {
            // Sets the built message on the cast label if the view exists.
            chromecastLabel.setChromeCastInfo(message);
        }
    }

    // --------------------------------------------------------------------------
    // Subscription Listener
    // --------------------------------------------------------------------------

    @Override
    public final void onUserRights(final List<UserRight> userRights) {
        // The first result copies the list; later results refill the same list so holders of the
        // reference see the new rights.
        if (this.userRights == null) {
            this.userRights = new ArrayList<>(userRights);
        } else {
            this.userRights.clear();
            this.userRights.addAll(userRights);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[onUserRightsCompleted]: ").append(this.userRights.size());

        // Rights are stored before the content is requested, so the first render already has them;
        // subscriptions are loaded after.
        loadMovie(contentId);
        SubscriptionLoader.load(this);
    }

    @Override
    public final void onSubscriptions(final List<Subscription> subscriptions) {
        // Initialize list
        if (userSubscriptions == null) {
            // The incoming list is copied, so later changes to the caller's list do not affect it.
            userSubscriptions = new ArrayList<>(subscriptions);
        } else {
            userSubscriptions.clear();
            userSubscriptions.addAll(subscriptions);
        }

        // Set Cover Detail Layout
        if (coverLayout != null) {
            // The cover's subscription info exists only once a cover view has been set, hence the
            // nested check.
            if (coverLayout.subscriptionsInfo != null) {
                coverLayout.subscriptionsInfo.setUserSubscriptions(userSubscriptions);
            }
        }

        // Notify To Related Content
        if (relatedAdapter != null) {
            // Keeps related items marked against the latest subscriptions.
            relatedAdapter.setSubscriptions(userSubscriptions);
        }
    }

    @Override
    public final void onRetry() {
        // Retry starts from fresh empty lists and then repeats the same two loads as onUserRights.
        userRights = new ArrayList<>();
        userSubscriptions = new ArrayList<>();

        loadMovie(contentId);
        SubscriptionLoader.load(this);
    }


    // --------------------------------------------------------------------------
    // Season and Episodes
    // --------------------------------------------------------------------------

    private void updateEpisodes(final List<ItaasEpisode> list, final List<UserRight> userRights) {
        // Fills the episodes adapter with copies of the list and rights; a null list leaves the
        // adapter unchanged.
        if (episodesAdapter == null) {
            return;
        }
        EpisodesAdapter adapter = episodesAdapter;
        StringBuilder sb = new StringBuilder();
        sb.append("[updateModel]: list[").append(list).append("] userRights[").append(userRights).append("]");
        if (list == null) {
            return;
        }
        // Both lists are copied; null rights stay null in the adapter.
        adapter.episodes = new ArrayList<>(list);
        adapter.userRights = userRights == null ? null : new ArrayList<>(userRights);
        // With rights and at least one episode, a new per-episode rights map is created and the
        // episodes are processed off the main thread, results arriving through EpisodesObserver.
        if (userRights != null && !adapter.episodes.isEmpty()) {
            // Process the episodes asynchronously and deliver them on the main thread
            adapter.rightsByEpisode = new LongSparseArray<>();
            List source = adapter.episodes;
            io.reactivex.d.b.p.a(source, "source is null");
            io.reactivex.f.a_2.a(new io.reactivex.d.e.a.p(source))
                    .b(io.reactivex.g.a_2.a())
                    .a(AndroidSchedulers.mainThread())
                    .a(new EpisodesObserver(adapter));
        } else {
            // Without rights, or with no episodes, the rows are simply redrawn.
            adapter.notifyDataSetChanged();
        }
        // EpisodesBinder is dispatched whenever there is at least one episode, whichever branch
        // ran.
        if (!adapter.episodes.isEmpty()) {
            adapter.notifier.dispatch(new EpisodesBinder(adapter));
        }
    }

    // --------------------------------------------------------------------------
    // Episode Action Listener
    // --------------------------------------------------------------------------

    @Override
    public final void shareEpisode(final ItaasEpisode episode) {
        // Episodes are always shared as a series, using the episode's own title slug and id.
        if (episode == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("http://www.vodplay.example/details/%1$s/%2$s-%3$s");
        DialogHelper.shareUrl(StringFormatter.format(sb.toString(), "serie", episode.title.toLowerCase().replace(" ", "-"), String.valueOf(episode.id)));
    }

    @Override
    public final void onPurchaseEpisode(final ItaasEpisode episode) {
        // Purchase requests open the same dialog as selecting the episode.
        StringBuilder sb = new StringBuilder();
        sb.append("[onPurchaseEpisode]: ").append(episode.title);
        showEpisodeDetail(episode);
    }

    @Override
    public final void onPlayContent(final ContentItem item) {
        // Content played from a row is always played as MediaType.MOVIE.
        playContent(item, MediaType.MOVIE);
    }

    /**
     * Reapplies rights for the loaded item; a movie checks only its own rights, while a series
     * also rebuilds the episode list.
     */
    private void refreshView() {
        if (currentItem == null) {
            return;
        }

        if (isMovie(currentItem)) {
            updateMovieRights(currentItem, userRights);
        } else {
            updateEpisodeRights(currentItem, selectedEpisode, userRights);
            updateEpisodes(episodes, userRights);
        }
    }

    // --------------------------------------------------------------------------
    // Cast Helpers
    // --------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlaying(final CastPlayingEvent event) {
        // Every cast state change triggers refreshView, so buttons and episode rows show the new
        // state.
        StringBuilder sb = new StringBuilder();
        sb.append("[onCastPlaying]: ").append(event);

        refreshView();
    }

    /**
     * Update buttons layout and also sub items layout
     * @param event Cast event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastBuffering(final CastBufferingEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onCastBuffering]: ").append(event);

        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPaused(final CastPausedEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onCastPaused]: ").append(event);

        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdle(final CastIdleEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onCastIdle]: ").append(event);

        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnect(final CastDisconnectEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onCastDisconnect]: ").append(event);

        refreshView();
    }

    // --------------------------------------------------------------------------
    // Loading Callbacks
    // --------------------------------------------------------------------------

    private void showErrorPage() {
        // Reveals the error page with its retry link, if the view exists.
        if (errorPageView != null) {
            errorPageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs MovieRequest with the given session and id; MovieResponseCallback receives the
     * response.
     */
    private void loadMovieWithSession(final UserSession session, final long contentId) {
        StringBuilder sb = new StringBuilder();
        sb.append("[getMovie]: ").append(this.contentId).append(" with session...");
        GvpApi.execute(new MovieRequest(session, contentId), new MovieResponseCallback(this));
    }

    /**
     * Renders an item; when it has the same id as currentItem, only the expiration label and
     * rights are refreshed, not the cover, season loading or related content.
     */
    private void updateView(final SimpleItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append("[updateView]: ").append(item);

        // Same content reloaded: only refresh rights
        if (currentItem != null && currentItem.id == item.id) {
            currentItem = item;
            expirationLabel.setExpirationDate(item);
            if (isMovie(item)) {
                updateMovieRights(item, userRights);
                return;
            }
            updateEpisodeRights(item, selectedEpisode, userRights);
            updateEpisodes(episodes, userRights);
            return;
        }

        // New content: the cover is rebuilt with the current subscriptions before any branch runs.
        currentItem = item;
        CoverListener coverListener = new CoverListener(this);
        coverLayout.setView(item, coverListener, screenWidth, true, userSubscriptions);
        if (isMovie(item)) {
            showPlaybackInfo(item);
            updateMovieRights(item, userRights);
            // Movies need tag updates to draw their viewing progress in the playback info.
            observeUserTags();
        } else {
            if (getActivity() != null) {
                // Series get a collapsed "more details" link, whose click listener is bound to
                // this item.
                playbackInfoLink.setText(ResourceUtils.getText(getActivity(), R.string.serie_more_details));
                playbackInfoLink.setChecked(false);
                playbackInfoLink.setVisibility(View.VISIBLE);
                playbackInfoLink.setOnClickListener(new SerieDetailsClickListener(this, item));
            }
            // A pending item opens its episode directly; without one the app waits for MyContents
            // to report the user's current episode.
            if (pendingItem != null) {
                CurrentEpisode current = new CurrentEpisode();
                current.seriesId = pendingItem.seriesId;
                current.seasonId = pendingItem.seasonId;
                current.episodeId = pendingItem.id;
                loadCurrentEpisode(currentItem, current);
                pendingItem = null;
            } else {
                MyContentsManager manager = MyContentsManager.get(getActivity());
                currentEpisodeListener = new CurrentEpisodeListener(this, manager);
                currentEpisodeListenerId = manager.register(currentEpisodeListener);
            }
            // selectedEpisode is usually still null here, and then this call returns without
            // changing the adapter.
            updateEpisodeRights(item, selectedEpisode, userRights);
        }
        // Runs on both branches so the expiration date always matches the new item.
        expirationLabel.setExpirationDate(item);

        // Related content by the first genre
        RelatedContentLoader loader = new RelatedContentLoader();
        Activity activity = getActivity();
        List<Genre> genres = item.getGenres();
        // Only the first genre is used; no genres, or a null or empty name, skip related content
        // entirely.
        String genre = genres != null && !genres.isEmpty() ? genres.get(0).name : "";
        if (genre == null || genre.isEmpty()) {
            return;
        }
        loader.listener = new WeakReference<>(this);
        String contentKey;
        ItaasContentType[] types;
        // Series-like types key by "SER" plus the id and ask for series, anything else by "MOV":
        // id 42 gives "SER42" for an episode and "MOV42" for a movie.
        switch (item.getMovieType()) {
            case SEASON:
            case SERIES:
            case EPISODE:
                contentKey = "SER" + item.getId();
                types = new ItaasContentType[]{ItaasContentType.SERIE};
                break;
            default:
                contentKey = "MOV" + item.getId();
                types = new ItaasContentType[]{ItaasContentType.MOVIE};
                break;
        }
        AppConfig config = AppHelper.getInstance().appConfig;
        // Without configuration the loader reports an error instead of requesting.
        if (config == null) {
            loader.onError();
            return;
        }
        String[] fields = RelatedContentLoader.FIELDS;
        // Related items are sorted by publication date, newest first.
        String sort = SortFormatter.format(ItaasSortType.fromCatalogSortType(CatalogSortType.PUBLICATION_DATE),
                SortOrder.DESCENDING);
        AppHelper.getInstance();
        int pageSize = AppHelper.getPageSize();
        // Logged-in users load through SessionRunner with RelatedContentTask; others get a plain
        // catalog request for page 0 of the configured page size.
        if (AppHelper.getInstance().isLoggedIn()) {
            SessionRunner.get(activity).run(new RelatedContentTask(loader, config, genre, fields, sort, contentKey, types, pageSize));
            return;
        }
        loader.load(new CatalogRequest(config, types, genre, sort, RelatedContentLoader.FIELDS,
                RelatedContentLoader.FILTERS, null, RelatedContentLoader.SOURCE, false, 0, pageSize), contentKey);
    }

    /**
     * Draws the progress bar from the given tag for currentItem; skipped when detached or before
     * views exist.
     */
    private void updateProgress(final UserTag tag) {
        if (getActivity() != null && playbackInfoLayout != null) {
            playbackInfoLayout.setProgressBar(getActivity(), currentItem, tag);
        }
    }

    /**
     * Does not break on a match, so the last entry for this series wins: entries for series 5, 9
     * and 5 leave the third as current when currentItem.id is 5.
     */
    private void onCurrentEpisodes(final List<CurrentEpisode> list) {
        CurrentEpisode current = null;
        for (CurrentEpisode episode : list) {
            if (episode.seriesId == currentItem.id) {
                current = episode;
            }
        }
        // A pending season replaces the current episode's season; the user's episode is kept only
        // if it lies in that season.
        if (pendingSeason != null) {
            CurrentEpisode seasonEpisode = new CurrentEpisode();
            seasonEpisode.seriesId = pendingSeason.seriesId;
            seasonEpisode.seasonId = pendingSeason.id;
            if (current != null && current.seasonId == pendingSeason.id) {
                seasonEpisode.episodeId = current.episodeId;
            } else {
                // -1 marks that no episode in the pending season is chosen.
                seasonEpisode.episodeId = -1L;
            }
            loadCurrentEpisode(currentItem, seasonEpisode);
            return;
        }
        // Without a pending season the found entry is used, or null when the user has none for
        // this series.
        loadCurrentEpisode(currentItem, current);
    }

    /**
     * Collects the product ids of every episode and then the season's own, so one request covers
     * the whole season.
     */
    private void loadProducts(final ItaasSeason season, final List<ItaasEpisode> list, final CurrentEpisode current) {
        ArrayList<String> pids = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (ItaasEpisode episode : list) {
                pids.add(episode.pid);
            }
        }
        if (season != null) {
            pids.add(season.pid);
        }
        AppConfig config = AppHelper.getInstance().appConfig;
        if (config == null) {
            showSeriesError();
            return;
        }
        // Cached three hours like the other series requests; SeasonProductsCallback carries the
        // season, episodes and current episode on.
        GvpApi.executeCached(new ProductsRequest(config, pids), 3 * 60 * 60 * 1000L, true,
                new SeasonProductsCallback(this, season, list, current));
    }

    /**
     * Selects the row whose id matches the current episode, or the first row, and collapses any
     * expanded row: episodes with ids 10, 11, 12 and a current id 11 select position 1.
     */
    private void selectCurrentEpisode(final CurrentEpisode current) {
        if (episodesAdapter == null) {
            return;
        }
        EpisodesAdapter adapter = episodesAdapter;
        if (adapter.episodes == null || adapter.episodes.isEmpty()) {
            return;
        }
        adapter.selectedPosition = 0;
        adapter.expandedItem = null;
        if (current != null) {
            for (int i = 0; i < adapter.episodes.size(); i++) {
                if (adapter.episodes.get(i).id == current.episodeId) {
                    adapter.selectedPosition = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the season to the buttons adapter and shows its first button only if that button is
     * available, otherwise none; an empty button list changes nothing.
     */
    private void updateSeasonButtons(final ItaasSeason season) {
        if (buttonsAdapter == null || season == null) {
            return;
        }
        ButtonsAdapter adapter = buttonsAdapter;
        SeasonButtonsCallback callback = new SeasonButtonsCallback(this);
        if (adapter.buttons != null && !adapter.buttons.isEmpty()) {
            adapter.season = season;
            adapter.callback = callback;
            ButtonItem first = adapter.buttons.get(0);
            if (ButtonItem.isAvailable(first)) {
                adapter.showButton(first);
                return;
            }
            adapter.showButton(null);
        }
    }

    /**
     * Builds a new seasons adapter, selects the season that holds the current episode or else the
     * first, and loads that season's episodes.
     */
    private void setSeasons(final List<ItaasSeason> list, final CurrentEpisode current) {
        if (getActivity() == null) {
            return;
        }
        seasonsAdapter = new SeasonsAdapter(getActivity(), list);
        SeasonsAdapter adapter = seasonsAdapter;

        // Select the season of the current episode, or the first one
        int position = 0;
        // Without a current episode, or with no matching season id, position stays 0.
        if (adapter.seasons != null && !adapter.seasons.isEmpty() && current != null) {
            for (int i = 0; i < adapter.seasons.size(); i++) {
                if (adapter.seasons.get(i).id == current.seasonId) {
                    position = i;
                    break;
                }
            }
        }
        seasonsSpinner.setAdapter(seasonsAdapter);
        // The selection is set without animation and before the listener is attached, and the
        // initial season is then loaded directly.
        seasonsSpinner.setSelection(position, false);
        seasonsAdapter.selectedPosition = position;
        seasonsSpinner.setOnItemSelectedListener(new SeasonSelectedListener(this));
        // Loads the episodes of the season at the chosen position with the same current episode,
        // so the selection stays consistent.
        loadSeason(seasonsAdapter.getSeasonAt(position), current);
    }

    /**
     * Same button logic as updateSeasonButtons, bound to the series item and a series callback
     * instead of a season.
     */
    private void updateSeriesButtons(final SimpleItem item) {
        if (buttonsAdapter == null || item == null) {
            return;
        }
        ButtonsAdapter adapter = buttonsAdapter;
        SeriesButtonsCallback callback = new SeriesButtonsCallback(this);
        if (adapter.buttons != null && !adapter.buttons.isEmpty()) {
            adapter.item = item;
            adapter.callback = callback;
            ButtonItem first = adapter.buttons.get(0);
            if (ButtonItem.isAvailable(first)) {
                adapter.showButton(first);
                return;
            }
            adapter.showButton(null);
        }
    }
}
