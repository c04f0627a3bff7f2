/*
 * Shows the detail screen for one VoD catalog item, either a movie or a series with seasons and
 * episodes, and keeps its buttons, labels and episode rows in step with user rights, resume
 * progress, tags, downloads and cast state. onShow registers the fragment on EventBus, starts
 * loadDetail and snapshots the download list into allItems. loadDetail loads rights and
 * subscriptions and then asks the injected SeasonSelectListener for the item, whose data comes
 * back through showCatalogItem, showSeasons and showEpisodes. onResume fetches resume data, and
 * that callback chains into a tag refresh that pushes progress and tags into the views. Button
 * presses from the adapters and dialogs arrive through the callback methods and start playback,
 * purchase, tagging, sharing or download flows, while download and cast events refresh buttons,
 * rows and the download error label.
 */
package com.melvero.mca.go.vod.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.amazon.AmazonDelegate;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.settings.SettingsSection;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.activities.listeners.ActivityListener;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.detail.EpisodeListView;
import com.melvero.mca.go.common.detail.SeasonSelectListener;
import com.melvero.mca.go.common.pin.CheckPinUseCase;
import com.melvero.mca.go.common.pin.PinUiListener;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.scroll.PagingScrollListener;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.TextViewHelper;
import com.melvero.mca.go.common.widgets.decorations.SpaceItemDecoration;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout;
import com.melvero.mca.go.common.widgets.layouts.PlaybackInfoLayout;
import com.melvero.mca.go.common.widgets.layouts.VoDDetailCoverLayout;
import com.melvero.mca.go.common.widgets.recyclerViews.ButtonsRecyclerView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorCheckedTextView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.d2p.CoverCallback;
import com.melvero.mca.go.d2p.CoverDialogFragment;
import com.melvero.mca.go.d2p.CoverDialogView;
import com.melvero.mca.go.data.download.DownloadCallbacks;
import com.melvero.mca.go.data.download2.DownloadItemInfo;
import com.melvero.mca.go.data.download2.DownloadStateUtilsKt;
import com.melvero.mca.go.data.download2.EpisodeItem;
import com.melvero.mca.go.data.download2.TrackChoice;
import com.melvero.mca.go.detail.adapter.ButtonAction;
import com.melvero.mca.go.detail.adapter.DetailAdapter;
import com.melvero.mca.go.detail.adapter.EpisodesAdapter;
import com.melvero.mca.go.async.BackgroundTask;
import com.melvero.mca.go.detail.adapter.SeasonSpinnerAdapter;
import com.melvero.mca.go.detail.adapter.UpsellingAdapter;
import com.melvero.mca.go.h.listeners.EpisodeCallback;
import com.melvero.mca.go.h.listeners.ProductCallback;
import com.melvero.mca.go.h.listeners.SubscriptionCallback;
import com.melvero.mca.go.h.listeners.UpdateListener;
import com.melvero.mca.go.externalcatchup.ExternalCatchupUrlManager;
import com.melvero.mca.go.h.e.b.callbacks.ResultCallback2;
import com.melvero.mca.go.related.RelatedContentsLoader;
import com.melvero.mca.go.vod.catalog.listener.VodCatalogListener;
import com.melvero.mca.go.tagging.TagMovieManager;
import com.melvero.mca.go.tagging.callbacks.TagProductListener;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.go.h.purchase.PurchaseFlow2;
import com.melvero.mca.go.h.purchase.SeriesPurchaseFlow;
import com.melvero.mca.go.home.adapters.ItaasVodCatalogAdapter;
import com.melvero.mca.go.home.cards.CardBuilder;
import com.melvero.mca.go.home.cards.CardType;
import com.melvero.mca.go.schedule.deeplink.VoDLinks;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.actions.PlayerActions;
import com.melvero.mca.go.events.BooleanEvent;
import com.melvero.mca.go.player.cast.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastReadyEvent;
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent;
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent;
import com.melvero.mca.go.player.drm.DrmLevel;
import com.melvero.mca.go.player.resume.ResumeDataManager;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.share.ShareHelper;
import com.melvero.mca.go.user.UserContentManager;
import com.melvero.mca.go.user.callback.TagsCallback;
import com.melvero.mca.go.user.resume.ResumeDataListener;
import com.melvero.mca.go.user.UserRepository;
import org.koin.java.KoinJavaComponent;
import com.melvero.mca.go.utils.DateUtils;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.go.utils.ValueUtils;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.CurrentEpisode;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.MovieTag;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.CoverItem;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.interfaces.SeasonItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.core.Koin;
import org.koin.core.KoinComponent;

public class VodDetailFragment extends DetailFragment implements EpisodeListView, CoverCallback, EpisodeCallback, ProductCallback, SubscriptionCallback, VodCatalogListener, ResumeDataListener, KoinComponent
{
	private static final String TAG = "j";
	/**
	 * Download manager resolved through Koin on the first getValue call. It supplies the allItems
	 * snapshot and carries out the add, stop, select, deselect and remove actions used by onRent
	 * and onItemAction.
	 */
	private final Lazy<DownloadCallbacks> downloadLazy = KoinJavaComponent.inject(DownloadCallbacks.class);
	/**
	 * Used only in onItemRights, where the pairing state decides whether to search the episode
	 * list for one that is playing on the paired device.
	 */
	private final Lazy<Send2TVPairing> send2TVPairingLazy = KoinJavaComponent.inject(Send2TVPairing.class);
	private final Lazy<Send2TVPlay> send2TVPlayLazy = KoinJavaComponent.inject(Send2TVPlay.class);
	/**
	 * Receives this fragment as the view, plus the item id from loadDetail or a season from the
	 * season spinner. Results come back through showCatalogItem, showSeasons and showEpisodes.
	 */
	Lazy<SeasonSelectListener> seasonSelectListenerLazy = KoinJavaComponent.inject(SeasonSelectListener.class);
	private CardBuilder cardBuilder;
	private LabelDetailLayout warningLabel;
	private LabelDetailLayout expirationDateLabel;
	private LabelDetailLayout d2pErrorLabel;
	private LabelDetailLayout chromecastLabel;
	private LabelDetailLayout upsellingLabel;
	private LabelDetailLayout upsellingLabelSecond;
	View errorView;
	private View seriesErrorView;
	private LinearLayout subscriptionLayout;
	private FrameLayout relatedContainer;
	private RecyclerView episodesRecyclerView;
	private ItaasVodCatalogAdapter relatedAdapter;
	private RecyclerView subscriptionRecyclerView;
	private DetailAdapter detailAdapter;
	private EpisodesAdapter episodesAdapter;
	private Spinner seasonSpinner;
	/**
	 * Null means no item is loaded yet. showCatalogItem compares ids against this field to choose
	 * between a light reload and a full first display. loadDetail and both retry handlers set it
	 * to null, so a load started through them always takes the full path.
	 */
	ItaasVodCatalogItem currentItem;
	/**
	 * The episode whose buttons the detail adapter shows. It is assigned only in showEpisodes, and
	 * only while it is null, so later season changes keep it until loadDetail clears it.
	 */
	private EpisodeItem currentEpisode;
	/**
	 * Latest episode list received. Download handlers write each EpisodeItem's downloadInfo in
	 * place, and the episodes adapter holds the same element objects.
	 */
	private List<EpisodeItem> episodes;
	private List<ItaasSeason> seasons;
	PlaybackInfoLayout playbackInfoLayout;
	private List<Subscription> subscriptions;
	private List<PricingModel> pricingModels;
	/**
	 * Resume positions keyed by item id. A failed fetch stores an empty array instead of null.
	 */
	private LongSparseArray<ResumeData> resumeData;
	private List<MovieTag> movieTags;
	/**
	 * Null until the first rights callback. After that the same list object is kept and only its
	 * contents are replaced.
	 */
	List<UserRight> userRights;
	private MediaType mediaType;
	/**
	 * playItem remembers the item and its media type here, so an enabled BooleanEvent can start
	 * the same playback again.
	 */
	private ContentItem playingItem;
	private String trackId;
	private String uxReference;
	private long itemId;
	private CoverDialogView coverDialog;
	private VoDDetailCoverLayout coverLayout;
	ButtonsRecyclerView buttonsRecyclerView;
	DecoratorCheckedTextView seriePlaybackInfoLink;
	/**
	 * Download-manager snapshot assigned only in onShow. findContentItem iterates it without a
	 * null check, so every download lookup needs onShow to have run first.
	 */
	private List<ContentItem> allItems;
	/**
	 * Limits trackDetail to one DETAIL event until onHiddenChanged clears the flag.
	 */
	private boolean analyticsSent;
	
	/**
	 * Packs the id and both breadcrumb strings into the arguments Bundle. onCreate reads them back
	 * with the same keys, so the keys must stay in sync.
	 */
	public static VodDetailFragment newInstance(long id, String trackID, String uxReference) {
		VodDetailFragment detailView = new VodDetailFragment();

		Bundle extras = new Bundle();
		extras.putLong("id", id);
		extras.putString("trackID", trackID);
		extras.putString("uxReference", uxReference);

		detailView.setArguments(extras);

		return detailView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		cardBuilder = new CardBuilder(getActivity());
		
		//Obtener parametros de configuracion de la vista.
		trackId = getArguments().getString("trackID", null);
		uxReference = getArguments().getString("uxReference", null);
		// A missing id becomes -1, and that value is what loadDetail then requests.
		itemId = getArguments().getLong("id", -1);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.fragment_detail_vod, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		//Obtener referencia del layout común al resto de vistas.
		coverLayout = view.findViewById(R.id.cover);
		// screenWidth and videoHeight come from DetailFragment and size the cover area.
		coverLayout.setSize(screenWidth, videoHeight);

		View containerInfo = view.findViewById(R.id.containerInfo);
		ViewGroup.LayoutParams layoutParams = containerInfo.getLayoutParams();
		// When containerInfo has no layout params yet, new ones are created with width screenWidth
		// and wrapped height. Otherwise only the existing width is overwritten.
		if (layoutParams != null)
		{
			layoutParams.width = screenWidth;
		}
		else
		{
			containerInfo.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Every label starts hidden, and each is shown later by its own callback.
		warningLabel = view.findViewById(R.id.warningLabel);
		warningLabel.setSize(screenWidth);
		warningLabel.setVisibility(View.GONE);

		expirationDateLabel = view.findViewById(R.id.expirationDateLabel);
		expirationDateLabel.setSize(screenWidth);
		expirationDateLabel.setVisibility(View.GONE);

		d2pErrorLabel = view.findViewById(R.id.d2pErrorLabel);
		d2pErrorLabel.setSize(screenWidth);
		d2pErrorLabel.setVisibility(View.GONE);

		chromecastLabel = view.findViewById(R.id.chromecastLabel);
		chromecastLabel.setSize(screenWidth);
		chromecastLabel.setVisibility(View.GONE);

		upsellingLabel = view.findViewById(R.id.upsellingLabel);
		upsellingLabel.setSize(screenWidth);
		upsellingLabel.setVisibility(View.GONE);

		upsellingLabelSecond = view.findViewById(R.id.upsellingLabelSecond);
		upsellingLabelSecond.setSize(screenWidth);
		upsellingLabelSecond.setVisibility(View.GONE);

		playbackInfoLayout = view.findViewById(R.id.playbackInfoLayout);
		playbackInfoLayout.setVisibility(View.GONE);

		seriePlaybackInfoLink = view.findViewById(R.id.seriePlaybackInfoLink);
		seriePlaybackInfoLink.setVisibility(View.GONE);

		seasonSpinner = view.findViewById(R.id.seasonSpinner);
		seasonSpinner.setVisibility(View.GONE);
		episodesRecyclerView = view.findViewById(R.id.episodesRecyclerView);
		// The episode list sits inside the outer scrolling layout, so nested scrolling is off and
		// the outer container scrolls all rows.
		episodesRecyclerView.setNestedScrollingEnabled(false);
		episodesRecyclerView.setHasFixedSize(true);
		episodesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		int listSpacingEpisodes = getResources().getDimensionPixelSize(R.dimen.padding_detail);
		// Row spacing is a third of padding_detail. For example, 48 px gives 16 px; integer
		// division drops any remainder.
		episodesRecyclerView.addItemDecoration(new SpaceItemDecoration(listSpacingEpisodes / 3));
		episodesAdapter = new EpisodesAdapter(getActivity(), this);
		episodesRecyclerView.setAdapter(episodesAdapter);
		// Without an item animator, the frequent per-row download notifications redraw rows
		// without change animations.
		episodesRecyclerView.setItemAnimator(null);
		episodesRecyclerView.setVisibility(View.GONE);

		subscriptionLayout = view.findViewById(R.id.subscriptionLinearLayout);
		subscriptionLayout.setVisibility(View.GONE);
		subscriptionRecyclerView = view.findViewById(R.id.subscriptionRecyclerView);

		buttonsRecyclerView = view.findViewById(R.id.buttonsRecyclerView);
		// On tablets the buttons list is narrowed by the padding on both sides. For example, a
		// width of 1200 with 48 px padding gives 1104, and the list also gets bottom padding.
		if (isTablet)
		{
			int widthAdjustment = listSpacingEpisodes * 2;
			buttonsRecyclerView.setWidth(screenWidth - widthAdjustment);
			buttonsRecyclerView.setPadding(0, 0, 0, listSpacingEpisodes);
		}

		// The fragment is passed for both listener parameters, so the adapter's button presses
		// come back to the callback methods below.
		detailAdapter = new DetailAdapter(getActivity(), this, this);
		buttonsRecyclerView.setAdapter(detailAdapter);
		buttonsRecyclerView.setItemAnimator(null);

		relatedContainer = view.findViewById(R.id.relatedContentsFrameLayout);
		View relatedView = cardBuilder.createCard(CardType.RELATED_CONTENT);
		// Clicks in the related row are tagged with the similar-content uxReference and the
		// recommendation event. Swipes get their own breadcrumb that carries only the swipe event.
		Breadcrumb breadcrumb = new Breadcrumb.Builder()
				.withUxReference(GvpConfigManager.INSTANCE.getUxrSimilar())
				.withEventType(PlayerEventType.BROWSE_DETAIL_RECOMMENDATION)
				.withSectionName(getString(R.string.related_content_title)).breadcrumb;
		relatedAdapter = new ItaasVodCatalogAdapter(getActivity(), cardBuilder.mediumWidth, breadcrumb );
		Breadcrumb breadcrumbSwipe = new Breadcrumb.Builder()
				.withEventType(PlayerEventType.BROWSE_DETAIL_RECOMMENDATION_SWIPE).breadcrumb;
		cardBuilder.setScrollAdapter(relatedView, relatedAdapter, breadcrumbSwipe);
		// The related card is added once here. onCatalogLoaded and onCatalogError later show or
		// hide its container.
		relatedContainer.addView(relatedView);

		seriesErrorView = view.findViewById(R.id.seriesErrorView);
		seriesErrorView.setVisibility(View.GONE);
		DecoratorTextView retrypisodes = view.findViewById(R.id.retrySeriesTextView);
		// Both retry handlers hide their own error view and clear currentItem before reloading, so
		// the next showCatalogItem performs a full first display.
		retrypisodes.setOnClickListener(this::retrySeries);

		errorView = view.findViewById(R.id.errorView);
		errorView.setVisibility(View.GONE);
		DecoratorTextView retryGeneral = view.findViewById(R.id.retryTextView);
		retryGeneral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				errorView.setVisibility(View.GONE);
				currentItem = null;
				loadDetail();
			}
		});
	}

	private void retrySeries(View view)
	{
		seriesErrorView.setVisibility(View.GONE);
		currentItem = null;
		loadDetail();
	}

	/**
	 * Clears the loaded item, the current episode and the episode list, then loads user rights.
	 * Both rights callbacks unregister themselves from UserRightsCache first, so one load produces
	 * at most one item request. Either callback then asks SeasonSelectListener for itemId.
	 */
	final void loadDetail()
	{
		String text = "[init]: " + itemId;

		currentItem = null;
		currentEpisode = null;
		episodes = null;

		UserRightsCache.loadUserRights(getActivity(), new UserRightsCallback()
		{
			@Override
			public final void onRightsUpdated(List<UserRight> userRightsList, List<Subscription> subscriptionList)
			{
				UserRightsCache.removeListener(this);
				// A null result becomes an empty list. On the first load the incoming list is
				// copied; on later loads the existing list is cleared and refilled, so holders of
				// the old reference see the new contents.
				if (userRightsList == null)
				{
					userRights  = new ArrayList<>();
				}
				else if (userRights == null)
				{
					userRights = new ArrayList<>(userRightsList);
				}
				else
				{
					userRights.clear();
					userRights.addAll(userRightsList);
				}

				if (subscriptionList == null)
				{
					subscriptions = new ArrayList<>();
				}
				else if (subscriptions == null)
				{
					subscriptions = new ArrayList<>(subscriptionList);
				}
				else
				{
					subscriptions.clear();
					subscriptions.addAll(subscriptionList);
				}

				String tag = TAG;
				String textLog = "[init.onUserRightsCompleted]: " + userRights.size();

				// The item is requested only after userRights is set. updateButtons and
				// updateSeriesButtons do nothing while rights are null, so this order keeps the
				// buttons from staying empty.
				seasonSelectListenerLazy.getValue().onSeasonSelected(VodDetailFragment.this, itemId);
			}

			@Override
			public final void onRightsLoadFailed()
			{
				UserRightsCache.removeListener(this);
				String text = TAG;
				// On failure both lists become empty rather than null, so the button builders
				// still run and show the no-rights state.
				userRights = new ArrayList<>();
				subscriptions = new ArrayList<>();

				seasonSelectListenerLazy.getValue().onSeasonSelected(VodDetailFragment.this, itemId);

			}
		});
	}
	
	/**
	 * Builds a ContentItem from the catalog item and the rights, then passes it to the expiration
	 * label to show availability.
	 */
	private void postContent(ItaasVodCatalogItem catalogItem, List<UserRight> userRightsItems)
	{
		ContentItem contentItem = ContentItem.create(catalogItem, userRightsItems);
		
		expirationDateLabel.setAvailabilityInfo(contentItem);
	}
	
	/**
	 * A null item counts as not a movie, so callers without a loaded item fall into the series
	 * branches.
	 */
	private static boolean isMovie(ItaasVodCatalogItem catalogItem)
	{
		return catalogItem != null && catalogItem.getMovieType() == MovieType.MOVIE;
	}

	/**
	 * Resets the selection to the first row, then moves it to the row whose episode id equals
	 * currentEpisode.episodeId. For example, rows with ids 11, 12 and 13 and an episodeId of 13
	 * give position 2. With no match, or a null argument, the first row stays selected.
	 */
	private void selectEpisode(CurrentEpisode currentEpisode)
	{
		if (episodesAdapter != null && episodesAdapter.items != null && !episodesAdapter.items.isEmpty())
		{
			episodesAdapter.selectedPosition = 0;
			episodesAdapter.lastSelected = null;

			if (currentEpisode != null)
			{
				for (int i = 0; i < episodesAdapter.items.size(); i++)
				{
					if (episodesAdapter.items.get(i).item.id == currentEpisode.episodeId)
					{
						episodesAdapter.selectedPosition = i;
						break;
					}
				}
			}

			episodesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search by id over the seasons from showSeasons. It returns null when seasons are not
	 * loaded yet or the id is absent.
	 */
	private ItaasSeason findSeason(long seasonID)
	{
		if (seasons != null && !seasons.isEmpty())
		{
			for (ItaasSeason season : seasons)
			{
				if (season.getId() == seasonID)
				{
					return season;
				}
			}
		}

		return null;
	}

	private void showPlaybackInfo(ItaasVodCatalogItem catalogItem, List<UserRight> userRightsItems)
	{
		playbackInfoLayout.setView(catalogItem, userRightsItems);
		playbackInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty or null resume map is skipped. Otherwise the entry for catalogItem's id is looked
	 * up, and it may be null when that id has no progress. The layout receives currentItem, and
	 * every caller passes an item equal to currentItem at that moment.
	 */
	private void updateProgress(ItaasVodCatalogItem catalogItem, LongSparseArray<ResumeData> resumeData)
	{
		if (catalogItem != null && resumeData != null && resumeData.size() != 0)
		{
			ResumeData data = resumeData.get(catalogItem.id);

			if (playbackInfoLayout != null)
			{
				playbackInfoLayout.setProgressBar(currentItem, data);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Resume data is fetched on every resume, and its callbacks then run fetchMovieTags.
		// onPause removes the listener.
		ResumeDataManager.INSTANCE.fetchUserResumeData(this, true);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// Re-arms the DETAIL event on every visibility change, in either direction. trackDetail
		// sends nothing until an item or episode is loaded.
		analyticsSent = false;
		trackDetail();
	}

	@Override
	protected final void onShow()
	{
		// EventBus throws when a subscriber registers twice, so registration is guarded. onHide
		// removes it again.
		if (! EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

		loadDetail();
		
		allItems = downloadLazy.getValue().getAll();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		ResumeDataManager.INSTANCE.removeResumeListener(this);
	}

	@Override
	protected final void onHide()
	{
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Ignored when the fragment is detached. The list is copied so adapter edits do not reach the
	 * caller's list. An empty list leaves the spinner and episode rows in their current
	 * visibility.
	 */
	@Override
	public final void showEpisodes(List<EpisodeItem> episodes, CurrentEpisode currentEpisode, ItaasSeason season)
	{
		if (!isAdded())
		{
			return;
		}

		//Caso episodios.
		this.episodes = new ArrayList<>(episodes);

		updateEpisodesModel(this.episodes, userRights, resumeData, movieTags);

		if (!this.episodes.isEmpty())
		{
			seasonSpinner.setVisibility(View.VISIBLE);
			episodesRecyclerView.setVisibility(View.VISIBLE);

			// The adapter rows must be set by updateEpisodesModel first, because selectEpisode
			// searches them.
			selectEpisode(currentEpisode);

			// Only the first episode list after a load chooses the current episode, which is the
			// selected row. For example, a selectedPosition of 2 picks the third row. That episode
			// then drives the series buttons.
			if (this.currentEpisode == null)
			{
				this.currentEpisode = episodesAdapter.items != null && !episodesAdapter.items.isEmpty() ? episodesAdapter.items.get(episodesAdapter.selectedPosition) : null;
				DownloadItemInfo downloadInfo = downloadInfoOf(this.currentEpisode);

				updateSeriesButtons(currentItem, this.currentEpisode, userRights, subscriptions, movieTags, downloadInfo);
			}

			refreshDownloadButtons();

			// Stores the season on the adapter and rebuilds the buttons. A first action that
			// counts as primary is passed back to setButtons; otherwise null is passed. With no
			// existing buttons nothing is rebuilt.
			if (detailAdapter != null && season != null)
			{
				UpdateListener listener = new UpdateListener()
				{
					@Override
					public final void onUpdate(int type)
					{
						buttonsRecyclerView.setLayoutManager(isTablet, type);
					}
				};

				if (detailAdapter.items != null && !detailAdapter.items.isEmpty())
				{
					detailAdapter.season = season;
					detailAdapter.updateListener = listener;
					ButtonAction firstAction = detailAdapter.items.get(0);

					if (ButtonAction.Companion.isPrimaryAction(firstAction))
					{
						detailAdapter.setButtons(firstAction);
					}
					else
					{
						detailAdapter.setButtons(null);
					}
				}
			}
		}
	}

	@Override
	public final void onCatalogLoaded(List<ItaasVodCatalogItem> catalog)
	{
		// An empty related catalog hides the whole row. A non-empty one also passes the current
		// subscriptions to the adapter.
		if (catalog.isEmpty())
		{
			relatedContainer.setVisibility(View.GONE);
		}
		else
		{
			relatedContainer.setVisibility(View.VISIBLE);
			relatedAdapter.setItems(catalog);
			relatedAdapter.updateSubscriptions(subscriptions);
		}
	}

	@Override
	public final void onCatalogError()
	{
		relatedContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Records a ToggleSection content action, then hands the item to ShareHelper.
	 */
	@Override
	public final void onRentVod(ItaasVodCatalogItem catalogItem)
	{
		if (getActivity() != null && catalogItem != null)
		{
			trackContentAction(SettingsSection.ToggleSection.INSTANCE);

			ShareHelper.shareItem(getActivity(), catalogItem);
		}
	}

	/**
	 * Plays the item as a movie. onCancelItem below plays the same kind of item as a trailer.
	 */
	@Override
	public final void onSubscribeItem(ContentItem contentItem)
	{
		if (contentItem == null)
		{
			return;
		}

		playItem(contentItem, MediaType.MOVIE);
	}

	@Override
	public final void onCancelItem(ContentItem contentItem)
	{
		MediaType mediaType = MediaType.TRAILER;
		if (contentItem == null)
		{
			return;
		}

		playItem(contentItem, mediaType);
	}
	
	/**
	 * Sends a tag request with the flag set to true. Only onTagItem reacts with an update. If the
	 * screen was reloaded in the meantime, currentItem is null and the result is dropped.
	 * Otherwise the local tag cache for currentItem's id is marked as tagged and the buttons are
	 * rebuilt.
	 */
	@Override
	public final void onTagSelected(TagType tagType, ItaasVodCatalogItem catalogItem)
	{
		String text = "[onTagProduct]: tagType-" + tagType + " id-" + catalogItem.id;

		if (getActivity() != null && catalogItem != null)
		{
			trackContentAction(SettingsSection.ListSection.INSTANCE);

			Boolean tagged = true;
			TagMovieManager.getInstance().tagProduct(getActivity(), catalogItem.id, ProductType.fromMovieType(catalogItem.getMovieType()), tagType, tagged, new TagProductListener()
			{
				@Override
				public final void onTagItem(TagType tagType, SimpleItem result)
				{
					if (currentItem == null)
					{
						return;
					}

					movieTags = UserContentManager.updateMovieTag(currentItem.id, tagType, true);

					refreshTags(movieTags);
				}

				@Override
				public final void onTagResult(TagType tagType, Boolean result)
				{
				}

				@Override
				public final void onTagError(TagType tagType, int errorCode)
				{
					AlertDialogHelper.showGenericError(getActivity());
				}
			});
		}
	}

	/**
	 * Uses the tagProduct overload without the flag and reacts in onTagResult instead. On success
	 * the tag is marked as removed in the local cache for currentItem's id, and the buttons are
	 * rebuilt.
	 */
	@Override
	public final void onTagRented(TagType tagType, ItaasVodCatalogItem catalogItem)
	{
		String text = "[onUnTagProduct]: tagType-" + tagType + " id-" + catalogItem.id;

		if (getActivity() != null && catalogItem != null)
		{
			trackContentAction(SettingsSection.PinSection.INSTANCE);

			TagMovieManager.getInstance().tagProduct(getActivity(), catalogItem.id, ProductType.fromMovieType(catalogItem.getMovieType()), tagType, new TagProductListener()
			{
				@Override
				public final void onTagResult(TagType tagType, Boolean result)
				{
					if (currentItem == null)
					{
						return;
					}

					movieTags = UserContentManager.updateMovieTag(currentItem.id, tagType, false);

					refreshTags(movieTags);
				}

				@Override
				public final void onTagItem(TagType tagType, SimpleItem result)
				{
				}

				@Override
				public final void onTagError(TagType tagType, int errorCode)
				{
					AlertDialogHelper.showGenericError(getActivity());
				}
			});
		}
	}

	@Override
	public final void onBuyEpisode(ItaasEpisode episode)
	{
		openSeriesPurchase(episode);
	}

	/**
	 * The purchase flow is hosted in the fragment's root view, which must be a FrameLayout for
	 * this cast to succeed. A confirmed purchase reloads the whole detail. A dismiss is treated as
	 * a cancel, which moves the adapter's price spinner back to its first entry.
	 */
	@Override
	public final void onPriceSelected(PriceItem priceItem, PaymentType paymentType)
	{
		if (getActivity() != null && currentItem != null)
		{
			PurchaseFlow2 flow2 = new PurchaseFlow2(getActivity(), (FrameLayout) getView());
			flow2.setListener(new ActivityListener()
			{
				@Override
				public final void onConfirm()
				{
					String textLog = TAG;
					loadDetail();
				}

				@Override
				public final void onDismiss()
				{
					onCancelled();
				}

				@Override
				public final void onCancelled()
				{
					String textLog = TAG;

					if (detailAdapter == null)
					{
						return;
					}

					if (detailAdapter.spinner != null)
					{
						detailAdapter.spinner.setSelection(0, false);
						detailAdapter.notifyDataSetChanged();
					}
				}
			});

			// The price event is tracked before the purchase starts, so it is recorded even when
			// the flow fails.
			AnalyticsTracker.trackPriceModelEvent(getContext(), currentItem.getId(), currentItem.getCatalogItemType(), priceItem, PlayerEventType.BROWSE_PURCHASE_MOVIE_ENTER);

			ProductType productType = ProductType.fromMovieType(currentItem.getMovieType());
			String priceString = PriceFormatter.formatPrice(priceItem);

			flow2.executePurchase(currentItem, priceItem, paymentType, productType, priceString);
		}
	}

	@Override
	public final void onSubscriptionsLoaded(List<ItaasSubscription> subscriptions)
	{
		if (getActivity() == null)
		{
			return;
		}

		// With exactly one subscription, it opens directly. With several, the user picks one in a
		// dialog. Null or empty input does nothing.
		if (subscriptions != null && !subscriptions.isEmpty())
		{
			//Mostrar dialogo
			if (subscriptions.size() == 1)
			{
				openSubscription(subscriptions.get(0));
			}
			else
			{
				final AlertDialog dialog = AlertDialogHelper.createSubscriptionsDialog(getActivity(), subscriptions);
				// AlertDialog builds its views in create(), so findViewById and getButton would
				// return null without this call.
				dialog.create();
				final RadioGroup group = dialog.findViewById(R.id.radiogroup_dialog_subscriptions_choice_options);

				// Replacing the positive button's listener means the dialog closes only through
				// the explicit dismiss below. The checked radio id is matched against subscription
				// ids, so the dialog's radio buttons must carry those ids. With no selection, the
				// dialog just closes.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(View view)
					{
						long checked = group.getCheckedRadioButtonId();

						if (RadioGroup.NO_ID != checked)
						{
							ItaasSubscription selected = null;

							for (ItaasSubscription subscription : subscriptions)
							{
								if (subscription.id == checked)
								{
									selected = subscription;
									break;
								}
							}

							openSubscription(selected);
						}

						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}
	}

	@Override
	public final void onBuyVod(final ItaasVodCatalogItem catalogItem)
	{
		if (catalogItem == null)
		{
			return;
		}

		// Both outcomes continue into onAmazonActivation. The empty case passes a null URL, so the
		// caller falls back to other targets.
		ExternalCatchupUrlManager.INSTANCE.fetchExternalCatchupUrl(catalogItem.pid, new ResultCallback2()
		{
			@Override
			public final void onResult(String url)
			{
				onAmazonActivation(catalogItem, url);
			}

			@Override
			public final void onEmpty()
			{
				onAmazonActivation(catalogItem, null);
			}
		});
	}

	private void onAmazonActivation(ItaasVodCatalogItem catalogItem, String url)
	{
		// Content claimed by AmazonDelegate goes to its flow with the fetched URL. All other
		// content opens a browser intent at the fetched URL, or at the VoDLinks detail URL when
		// that is null or empty. If no activity can handle the intent, the URI is shown as a
		// message instead. Only this browser branch tracks a catch-up play.
		if (AmazonDelegate.INSTANCE.isAmazonContent(catalogItem))
		{
			AmazonDelegate.showAmazonFlow(getActivity(), url, false);
		}
		else
		{
			String uri = VoDLinks.buildDetailsUrl(catalogItem);

			if (url != null && !url.isEmpty())
			{
				uri = url;
			}

			Uri webpage = Uri.parse(uri);
			Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, webpage);
			openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Context context = getActivity();

			if (context != null && ValueUtils.INSTANCE.canResolveIntent(context, openBrowserIntent))
			{
				context.startActivity(openBrowserIntent);
			}
			else
			{
				BaseActions.showMessage(uri);
			}

			AnalyticsTracker.trackCatchupPlay(getActivity(), catalogItem);
		}
	}

	@Override
	public final void onSubscribeVod(final ItaasVodCatalogItem catalogItem)
	{
		String text = "onAmazonClicked: " + catalogItem.id;

		// Opens the activation page with the fetched URL, or with null when the lookup is empty.
		ExternalCatchupUrlManager.INSTANCE.fetchExternalCatchupUrl(catalogItem.pid, new ResultCallback2()
		{
			@Override
			public final void onResult(String url)
			{
				AmazonDelegate.INSTANCE.openActivationPage(getContext(), url);
			}

			@Override
			public final void onEmpty()
			{
				AmazonDelegate.INSTANCE.openActivationPage(getContext(), null);
			}
		});
	}

	/**
	 * A downloaded copy with the same id in allItems is preferred over the passed item, so the
	 * player gets its download info. Analytics still receives the passed item. NETWORK_CATCHUP
	 * items call BaseActions.postLogout instead of starting playback.
	 */
	private void playItem(ContentItem contentItem, MediaType mediaType)
	{
		this.mediaType = mediaType;

		ContentItem downloadItem = findContentItem(contentItem.getId());
		playingItem = downloadItem != null ? downloadItem : contentItem;

		AnalyticsTracker.trackMovieContentPlay(getActivity(), contentItem);

		if (contentItem.commercializationType == CommercializationType.NETWORK_CATCHUP)
		{
			BaseActions.postLogout();
		}
		else
		{
			Breadcrumb breadcrumb = new Breadcrumb.Builder()
					.withTrackId(trackId)
					.withUxReference(uxReference).breadcrumb;

			PlayerActions.playContentOptions(playingItem, mediaType, false, breadcrumb);
		}
	}

	/**
	 * Does nothing until the adapter, the item and the rights are all present. The listener lets
	 * the adapter switch the buttons list layout by type, taking the tablet flag into account.
	 */
	private void updateButtons(ItaasVodCatalogItem catalogItem, List<UserRight> userRightsItems, List<? extends Subscription> subscriptionsItems, List<MovieTag> tags, DownloadItemInfo downloadInfo)
	{
		if (detailAdapter != null && catalogItem != null && userRightsItems != null)
		{
			UpdateListener listener = new UpdateListener()
			{
				@Override
				public final void onUpdate(int type)
				{
					buttonsRecyclerView.setLayoutManager(isTablet, type);
				}
			};

			detailAdapter.setCatalogItem(catalogItem, userRightsItems, subscriptionsItems, tags, listener, downloadInfo);
		}
	}

	/**
	 * The series version of updateButtons. It requires an episode instead of a catalog item and
	 * passes both to the adapter.
	 */
	private void updateSeriesButtons(ItaasVodCatalogItem catalogItem, EpisodeItem relevantEpisode, List<UserRight> userRightsItems, List<? extends Subscription> subscriptionsItems, List<MovieTag> tags, DownloadItemInfo downloadInfo)
	{
		if (detailAdapter != null && relevantEpisode != null && userRightsItems != null)
		{
			String text = "[updateSeriesButtons]: relevantEpisode: seasonNumber-" + relevantEpisode.item.seasonNumber + " episodeNumber-" + relevantEpisode.item.episodeNumber;

			UpdateListener listener = new UpdateListener()
			{
				@Override
				public final void onUpdate(int type)
				{
					buttonsRecyclerView.setLayoutManager(isTablet, type);
				}
			};

			detailAdapter.setEpisodeContent(catalogItem, relevantEpisode, userRightsItems, subscriptionsItems, tags, listener, downloadInfo);
		}
	}

	/**
	 * The season is looked up among those received by showSeasons. If seasons are not loaded yet
	 * or the episode's season is missing, nothing happens. A confirmed purchase reloads the
	 * detail; a cancel or dismiss only logs.
	 */
	private void openSeriesPurchase(ItaasEpisode episode)
	{
		if (getActivity() != null && episode != null)
		{
			ItaasSeason season = findSeason(episode.seasonId);

			if (season == null)
			{
				return;
			}

			SeriesPurchaseFlow flow2 = new SeriesPurchaseFlow(getActivity(), (FrameLayout) getView());
			flow2.setListener(new ActivityListener()
			{
				@Override
				public final void onConfirm()
				{
					String textLog = TAG;
					loadDetail();
				}

				@Override
				public final void onDismiss()
				{
					onCancelled();
				}

				@Override
				public final void onCancelled()
				{
					String textLog = TAG;
				}
			});

			flow2.startPurchase(season, episode);
		}
	}

	/**
	 * Records the SVOD purchase start before handing the subscription id to
	 * ContentActions.openRecording.
	 */
	private static void openSubscription(ItaasSubscription subscription)
	{
		trackPurchaseInit(subscription);

		ContentActions.openRecording(subscription.id);
	}

	/**
	 * Each of these three callbacks switches the warning label to a fixed state: login required
	 * gives the TVOD block, purchase start gives purchase not available, and purchase success
	 * gives playback not available.
	 */
	@Override
	public final void onLoginRequired()
	{
		warningLabel.setBlockTVOD();
	}

	@Override
	public final void onPurchaseStart()
	{
		warningLabel.setPurchaseNotAvailable();
	}

	@Override
	public final void onPurchaseSuccess()
	{
		warningLabel.setPlaybackNotAvailable();
	}

	@Override
	public final void onItemRights(ContentItem content, boolean isRented, boolean isBlocked, boolean isCastConnected, boolean isPlaying)
	{
		// Checks run in order: cast connected, then blocked and not rented, then not playing and
		// not a movie. The blocked case returns early so its warning stays visible. Every other
		// path hides the warning label at the end.
		if (isCastConnected)
		{
			//Mostramos que se puede reproducir.
			chromecastLabel.setChromeCastInfo(content, isPlaying);
		}
		else if (isBlocked && !isRented)
		{
			warningLabel.setContentNotAvailableForCC();
			chromecastLabel.setVisibility(View.GONE);
			return;
		}
		else if(!isPlaying && !(content.movieType == MovieType.MOVIE)) //Es capitulo
		{
			boolean isEpisodePlaying = false;

			// When an episode of this list is playing on the paired device, its info is shown
			// instead of the passed content. The first match wins.
			if(episodes != null && !episodes.isEmpty() && send2TVPairingLazy.getValue().isConnected())
			{
				for(EpisodeItem episode : episodes)
				{
					if(send2TVPlayLazy.getValue().isPlayingNow(episode.item.id, MediaType.MOVIE))
					{
						ContentItem contentItem = ContentItem.create(episode.item, userRights);
						chromecastLabel.setChromeCastInfo(contentItem, false);
						isEpisodePlaying = true;
						break;
					}
				}
			}

			if(!isEpisodePlaying)
			{
				//No se muestra ningun mensaje.
				hideChromecastLabel();
			}
		}
		else
		{
			//No se muestra ningun mensaje.
			hideChromecastLabel();
		}
		
		warningLabel.setVisibility(View.GONE);
	}

	@Override
	public final void onSubscriptions(List<ItaasSubscription> subscriptions)
	{
		// A null or empty list shows the under-subscription upselling label. Otherwise a
		// horizontal list of the subscriptions is built.
		if (subscriptions == null || subscriptions.isEmpty())
		{
			upsellingLabel.setUpsellingUnderSubscriptionLabel();
		}
		else
		{
			String text = "[updateUpsellingView]: " + subscriptions;

			if (getActivity() != null)
			{
				RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
				subscriptionRecyclerView.setLayoutManager(layoutManager);

				SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(paddingDetail);
				// Old decorations and scroll listeners are removed first, so repeated calls do not
				// stack spacing or report each swipe several times.
				while (subscriptionRecyclerView.getItemDecorationCount() > 0)
				{
					subscriptionRecyclerView.removeItemDecorationAt(0);
				}
				subscriptionRecyclerView.addItemDecoration(spaceItemDecoration);
				UpsellingAdapter upsellingAdapter = new UpsellingAdapter(getActivity(), contentHeight, new Breadcrumb());
				subscriptionRecyclerView.setAdapter(upsellingAdapter);

				subscriptionRecyclerView.clearOnScrollListeners();
				subscriptionRecyclerView.addOnScrollListener(new PagingScrollListener()
				{
					@Override
					public final void onPageScrolled(int first, int last, int total)
					{
						// The swipe is reported with last and first in that order, plus the
						// adapter's total.
						AnalyticsTracker.trackSwipeEvent(getActivity(), PlayerEventType.BROWSE_DETAIL_UPSELLING_SWIPE, last, first, upsellingAdapter.getTotal());
					}
				});

				upsellingAdapter.setSubscriptions(subscriptions);

				subscriptionLayout.setVisibility(View.VISIBLE);
			}
		}
		// These steps run for every subscription result: the second upselling label is set, the
		// download message is cleared, and the detail event is attempted.
		upsellingLabelSecond.setUpsellingInfo(subscriptions);

		showDownloadMessage(null, true, -1);
		trackDetail();
	}

	@Override
	public final void onPricing(List<PricingModel> models)
	{
		// Stored for the analytics payload. The DETAIL event carries whatever models are set when
		// trackDetail first finds an item.
		pricingModels = models;
		trackDetail();
	}

	@Override
	public final void onPurchaseCancel()
	{
		trackDetail();
	}

	@Override
	public final void onPurchaseError()
	{
		trackDetail();
	}

	private void hideChromecastLabel()
	{
		if (chromecastLabel != null)
		{
			chromecastLabel.setVisibility(View.GONE);
		}
	}

	private void updateEpisodesModel(List<EpisodeItem> episodes, List<UserRight> userRights, LongSparseArray<ResumeData> resumeData, List<MovieTag> movieTags)
	{
		if (episodesAdapter != null)
		{
			// Copies download info from the allItems snapshot into each episode with a matching
			// id. The loop breaks after the first matching episode for each download. It walks the
			// field list, and every caller passes that same list.
			if(allItems != null && this.episodes != null)
			{
				for(ContentItem contentItem : allItems)
				{
					for(EpisodeItem episodeItem : this.episodes)
					{
						if(contentItem.getId() == episodeItem.item.getId())
						{
							episodeItem.downloadInfo = contentItem.downloadInfo();
							break;
						}
					}
				}
			}

			EpisodesAdapter adapter = episodesAdapter;

			if (episodes != null)
			{
				// The adapter receives copies of the lists, but the same EpisodeItem objects. A
				// null resume map becomes an empty one, so the adapter never sees null.
				adapter.items = new ArrayList<>(episodes);
				adapter.userRights = userRights == null ? null : new ArrayList<>(userRights);
				adapter.movieTags = movieTags != null ? new ArrayList<>(movieTags) : null;
				adapter.resumeData = resumeData == null ? new LongSparseArray<>() : resumeData;

				// With rights known and at least one row, the per-episode rights cache is rebuilt
				// in the background, and the updater refreshes the adapter. Otherwise the rows are
				// refreshed directly.
				if (userRights != null && !adapter.items.isEmpty())
				{
					adapter.rightsCache = new LongSparseArray<>();
					BackgroundTask.runInBackground(getActivity(), new EpisodesAdapter.RightsCacheLoader(adapter), new EpisodesAdapter.RightsCacheUpdater(adapter));
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onPlayEpisode(ItaasEpisode episode)
	{
		String text = "[onExternalCatchupEpisode]: " + episode.title;

		// Takes the same external-URL path as onBuyVod, using the episode's pid.
		onBuyVod(episode);
	}

	@Override
	public final void onRentEpisode(ItaasEpisode episode)
	{
		String text = "[onPurchaseEpisode]: " + episode.title;

		openSeriesPurchase(episode);
	}

	@Override
	public final void onPlay(ContentItem contentItem)
	{
		if (contentItem == null)
		{
			return;
		}

		playItem(contentItem, MediaType.MOVIE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BooleanEvent event)
	{
		// An enabled event starts the item and media type last stored by playItem again, and does
		// nothing if playItem has not run. A disabled event shows a generic error.
		if (event.enabled)
		{
			if (playingItem != null)
			{
				Breadcrumb breadcrumb = new Breadcrumb.Builder()
						.withTrackId(trackId)
						.withUxReference(uxReference).breadcrumb;

				PlayerActions.playContentOptions(playingItem, mediaType, false, breadcrumb);
			}
		}
		else if (getActivity() != null)
		{
			AlertDialogHelper.showGenericError(getActivity());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastReadyEvent(CastReadyEvent event)
	{
		// Every cast state change rebuilds the buttons, so play and cast options match the current
		// session.
		refreshDetails();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastPlaying(CastPlayingEvent event)
	{
		refreshDetails();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastBuffering(CastBufferingEvent event)
	{
		refreshDetails();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastPaused(CastPausedEvent event)
	{
		refreshDetails();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastIdle(OnCastIdleEvent event)
	{
		refreshDetails();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastDisconnect(OnCastDisconnectEvent event)
	{
		refreshDetails();
	}

	/**
	 * MAIN_ORDERED queues delivery on the main thread, even when the event is posted from the main
	 * thread. Movies update the main buttons; anything else updates the episode rows.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void receiveD2PItem(ContentItem contentItem)
	{
		String text = "[receiveD2PItem]: receiveD2PItem: " + contentItem.title;

		if (isMovie(currentItem))
		{
			updateMovieDownload(contentItem);
		}
		else
		{
			updateEpisodeDownload(contentItem);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void receiveD2PItems(List<ContentItem> contentItems)
	{
		handleDownloadEvents(contentItems);

		// The open cover dialog is tagged with the item id string in onBuy, so the matching
		// download item's state and progress are forwarded to it.
		if (coverDialog != null && !contentItems.isEmpty())
		{
			for (ContentItem contentItem : contentItems)
			{
				if (String.valueOf(contentItem.getId()).equalsIgnoreCase(coverDialog.getCoverTag()))
				{
					if (contentItem.downloadInfo() != null)
					{
						coverDialog.updateState(contentItem.downloadInfo().state, contentItem.downloadInfo().progressUpdating, false);
					}

					break;
				}
			}
		}
	}

	private void refreshDetails()
	{
		// Nothing is rebuilt before an item is loaded. Movies rebuild their buttons; series
		// rebuild the episode buttons and the rows.
		if (currentItem == null)
		{
			return;
		}

		if (isMovie(currentItem))
		{
			DownloadItemInfo downloadInfo = downloadInfoOf((Item) currentItem);

			updateButtons(currentItem, userRights, subscriptions, movieTags, downloadInfo);
		}
		else
		{
			DownloadItemInfo downloadInfo = downloadInfoOf(currentEpisode);

			updateSeriesButtons(currentItem, currentEpisode, userRights, subscriptions, movieTags, downloadInfo);
			updateEpisodesModel(episodes, userRights, resumeData, movieTags);
		}
	}

	@Override
	public final void onResumeDataFailure()
	{
		// An empty map replaces the resume data, so the tag refresh and progress update still run.
		resumeData = new LongSparseArray<>();

		fetchMovieTags();
	}

	@Override
	public final void onResumeDataSuccess(LongSparseArray<ResumeData> resumeData)
	{
		this.resumeData = resumeData;

		fetchMovieTags();
	}

	private void fetchMovieTags()
	{
		// Both outcomes store the tags, rebuild the buttons and then push resume data. On error
		// the tags are null, and refreshTags then keeps the adapter's previous tags.
		UserContentManager.refreshMovieTags(getActivity(), new TagsCallback()
		{
			@Override
			public final void onError()
			{
				movieTags = null;

				refreshTags(null);

				updateResumeData(currentItem, resumeData, movieTags);
			}

			@Override
			public final void onSuccess(List<? extends MovieTag> items)
			{
				movieTags = items == null ? null : new ArrayList<>(items);

				refreshTags(movieTags);

				updateResumeData(currentItem, resumeData, movieTags);
			}
		});
	}

	// Reapplies the tags to the buttons and restores the first button selection.
	private void refreshTags(List<MovieTag> tags)
	{
		if (detailAdapter != null)
		{
			UpdateListener listener = new UpdateListener()
			{
				@Override
				public final void onUpdate(int type)
				{
					buttonsRecyclerView.setLayoutManager(isTablet, type);
				}
			};

			if (tags != null)
			{
				// Null tags leave the adapter's existing list in place.
				detailAdapter.movieTags = new ArrayList<>(tags);
			}

			if (detailAdapter.items != null && !detailAdapter.items.isEmpty())
			{
				detailAdapter.updateListener = listener;
				ButtonAction firstAction = detailAdapter.items.get(0);

				if (ButtonAction.Companion.isPrimaryAction(firstAction))
				{
					detailAdapter.setButtons(firstAction);
				}
				else
				{
					detailAdapter.setButtons(null);
				}
			}
		}
	}

	private void updateResumeData(ItaasVodCatalogItem catalogItem, LongSparseArray<ResumeData> resumeData, List<MovieTag> tags)
	{
		// Movies get a progress bar. Series hand the resume map and tags to the episodes adapter.
		// The cast requires the tags to be an ArrayList or null, which is what fetchMovieTags
		// stores.
		if (catalogItem != null && resumeData != null)
		{
			if (isMovie(catalogItem))
			{
				updateProgress(catalogItem, resumeData);
			}
			else if (episodesAdapter != null)
			{
				ArrayList<MovieTag> tagList = (ArrayList<MovieTag>) tags;
				episodesAdapter.resumeData = resumeData;
				episodesAdapter.movieTags = tagList;
				episodesAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void onItemAction(long downloadId, TrackChoice choice)
	{
		// The dialog reference is cleared for every choice, so onBuy can open a new cover dialog.
		coverDialog = null;
		final DownloadCallbacks downloadCallbacks  = downloadLazy.getValue();

		// Each choice maps to a single action. Default calls stop, Highest calls onStop, Lowest
		// plays the downloaded item as a movie, Forced deselects, Enabled removes, Hidden selects,
		// and Auto opens the drawer item when an activity is attached.
		if (choice == TrackChoice.DefaultChoice.INSTANCE)
		{
			downloadCallbacks.stop();
		}
		else if (choice == TrackChoice.HighestChoice.INSTANCE)
		{
			downloadCallbacks.onStop();
		}
		else if (choice == TrackChoice.LowestChoice.INSTANCE)
		{
			ContentItem downloadItem = findContentItem(downloadId);
			playItem(downloadItem, MediaType.MOVIE);
		}
		else if (choice == TrackChoice.ForcedChoice.INSTANCE)
		{
			downloadCallbacks.deselect(downloadId);
		}
		else if (choice == TrackChoice.EnabledChoice.INSTANCE)
		{
			downloadCallbacks.remove(downloadId);
		}
		else if (choice == TrackChoice.HiddenChoice.INSTANCE)
		{
			downloadCallbacks.select(downloadId);
		}
		else if (choice == TrackChoice.AutoChoice.INSTANCE && getActivity() != null)
		{
			// The host activity must be a BaseActivity for this cast.
			final BaseActivity activity = (BaseActivity) getActivity();
			activity.openD2PDrawerItem();
		}
	}

	@Override
	public final void onClosed()
	{
		// coverDialog must be set when this runs; only onBuy sets it.
		coverDialog.dismiss();
		coverDialog = null;
	}

	@Override
	public final void onRent(final ContentItem contentItem)
	{
		// Devices without DRM support get an incompatibility dialog with their DRM level.
		// Otherwise the download starts only after the age-rating PIN check succeeds.
		if (!AppPreferences.isDrmSupported(getContext()))
		{
			DrmLevel drmLevel = AppPreferences.getDrmLevel(getContext());
			AlertDialogHelper.showDrmIncompatible(getContext(), drmLevel);
		}
		else
		{
			new CheckPinUseCase(new WeakReference<Context>(getContext()), new PinUiListener()
			{
				@Override
				public final void onPinRetry()
				{
					// A PIN retry is reported as a connection error. Cancel and error do nothing.
					if (getActivity() != null)
					{
						AlertDialogHelper.showNoConnectionError(getActivity());
					}
				}

				@Override
				public final void onPinSuccess()
				{
					FragmentActivity activity = getActivity();
					// Cover images are loaded at the sizes the download views use. On tablets two
					// loads are made, at 45% of the screen width and 30% of the screen height. On
					// phones one load is made at 90% of the width; for example, 1080 gives 972.
					if (DeviceUtils.isTablet(activity))
					{
						loadCoverImage(contentItem, (int) (DeviceUtils.getScreenWidth(activity) * 0.45));
						loadCoverImage(contentItem, (int) (DeviceUtils.getScreenHeight(activity) * 0.3));
					}
					else
					{
						loadCoverImage(contentItem, (int) (DeviceUtils.getScreenWidth(activity) * 0.9));
					}

					// The download info carries both breadcrumb strings before the item is handed
					// to the download manager.
					contentItem.setDownloadInfo(new DownloadItemInfo(uxReference, trackId));

					downloadLazy.getValue().add(contentItem);
				}

				@Override
				public final void onPinCancel()
				{
				}

				@Override
				public final void onPinError()
				{
				}
			}).checkAgeRating(contentItem.ageRating);
		}
	}

	@Override
	public final void onBuy(final ContentItem contentItem)
	{
		// Only one cover dialog is open at a time. The item id serves as the request code and, as
		// a string, as the tag that receiveD2PItems matches.
		if (coverDialog == null)
		{
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			CoverDialogFragment dialog = CoverDialogFragment.Companion.newInstance(contentItem, false);
			dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation);
			dialog.setTargetFragment(this, (int) contentItem.getId());
			coverDialog = dialog;
			((CoverDialogFragment) coverDialog).show(transaction, String.valueOf(contentItem.getId()));
		}
	}

	private void loadCoverImage(ContentItem contentItem, int coverWidth)
	{
		CoverImageView coverImageView = new CoverImageView(getActivity());

		// Editorial art is preferred, then landscape art, then the poster. A poster derives its
		// height from the width at 1.78 and its width from that height at 0.68. For example, 972
		// gives a height of 546 and a width of 371.
		if (contentItem.editorialImageUrl != null)
		{
			coverImageView.loadEditorialImage((EditorialItem) contentItem, coverWidth);
		}
		else if(contentItem.landscapeImageUrl != null)
		{
			coverImageView.loadLandscapeCoverImage((LandscapeCoverItem) contentItem, coverWidth);
		}
		else if(contentItem.coverImageUrl != null)
		{
			int coverHeight = (int) (coverWidth / 1.78);
			coverWidth = (int) (coverHeight * 0.68);
			coverImageView.loadCoverImage((CoverItem) contentItem, coverWidth, coverHeight);
		}
	}

	private void handleDownloadEvents(List<ContentItem> items)
	{
		boolean episodesItemsUpdated = false;
		boolean update = false;

		// For a movie, the first download with the movie's id updates the buttons. If there is
		// none, the play info and message are cleared. The movie branch returns before
		// refreshDownloadButtons.
		if (isMovie(currentItem))
		{
			for (ContentItem downloadItem : items)
			{
				if (currentItem.getId() == downloadItem.getId())
				{
					String textLog = "[handleDownloadEvents] Updating Main Item (Movie): " + downloadItem.title + " " + downloadItem.downloadInfo().state;

					updateMovieDownload(downloadItem);
					update = true;
					break;
				}
			}

			if (!update)
			{
				detailAdapter.setPlayInfo(null);
				showDownloadMessage(null, true, -1);
			}

			return;
		}
		else
		{
			if (episodes != null)
			{
				for (EpisodeItem episodeItem : episodes)
				{
					ItaasEpisode episode = episodeItem.item;
					DownloadItemInfo downloadInfo = episodeItem.downloadInfo;
					boolean inContentList = false;

					// There is no break in this loop, so the last download with the episode's id
					// wins. An episode missing from the list loses its earlier info.
					for (ContentItem downloadItem : items)
					{
						if (downloadItem.getId() == episode.getId())
						{
							episodeItem.downloadInfo = downloadItem.downloadInfo();
							inContentList = true;
							episodesItemsUpdated = true;
						}
					}

					if (!inContentList && downloadInfo != null)
					{
						episodeItem.downloadInfo = null;
						episodesItemsUpdated = true;
					}
				}

				if (episodesItemsUpdated)
				{
					// Any change replaces the adapter rows and refreshes every row with the
					// payload, so only bound data is rebound.
					episodesAdapter.items = new ArrayList<>(episodes);
					episodesAdapter.notifyItemRangeChanged(0, episodesAdapter.items.size(), "PAYLOAD_UPDATE");
				}
			}

			// The current episode's download info, or null when it has none, drives the main play
			// button.
			if (currentEpisode != null)
			{
				for (ContentItem downloadable : items)
				{
					if (downloadable.getId() == currentEpisode.item.getId())
					{
						String textLog = "[handleDownloadEvents] Updating Main Item (Episode): " + downloadable.title + " " + downloadable.downloadInfo().state;

						update = true;
						detailAdapter.setPlayInfo(downloadable.downloadInfo());
						break;
					}
				}

				if (!update)
				{
					detailAdapter.setPlayInfo(null);
				}
			}
		}

		refreshDownloadButtons();
	}

	private void updateMovieDownload(ContentItem downloadable)
	{
		// Play info changes only when the ids match, but the download message is updated for any
		// movie event.
		if (currentItem.id == downloadable.getId())
		{
			detailAdapter.setPlayInfo(downloadable.downloadInfo());
		}

		showDownloadMessage(downloadable.downloadInfo(), true, -1);
	}

	private void updateEpisodeDownload(ContentItem downloadable)
	{
		if (currentEpisode != null && currentEpisode.item.id == downloadable.getId())
		{
			String text = "[updateDownloadButtonForEpisodes] Updating Main Item: " + downloadable.title + " " + downloadable.downloadInfo().state;

			detailAdapter.setPlayInfo(downloadable.downloadInfo());
		}
		else
		{
			String text = "[updateDownloadButtonForEpisodes] Not Updating Other Item: " + downloadable.title;
		}

		if (episodes != null)
		{
			for (EpisodeItem episode : episodes)
			{
				if (episode.item.id == downloadable.getId())
				{
					String text = "[updateDownloadButtonForEpisodes] Updating Episodes Adapter: " + episode.item.title + " " + downloadable.downloadInfo().state;

					episode.downloadInfo = downloadable.downloadInfo();

					// indexOf finds the row because the adapter holds the same EpisodeItem
					// objects. The row is removed and reinserted unchanged, then notified with a
					// payload.
					int position = episodesAdapter.items.indexOf(episode);
					episodesAdapter.items.remove(position);
					episodesAdapter.items.add(position, episode);
					episodesAdapter.notifyItemChanged(position, "D2P_UPDATE");
					break;
				}
			}
		}

		refreshDownloadButtons();
	}

	private void refreshDownloadButtons()
	{
		// The first episode with a failed download or an expired licence shows the season error
		// with that episode's season number. Otherwise the label is cleared. With no episodes the
		// label is left as it was.
		if (episodes != null && !episodes.isEmpty())
		{
			for (EpisodeItem episode : episodes)
			{
				DownloadItemInfo downloadInfo = episode.downloadInfo;

				if (downloadInfo != null && (DownloadStateUtilsKt.isFailed(downloadInfo.state) || DateUtils.INSTANCE.isBeforeNow(downloadInfo.licenceDate)))
				{
					showDownloadMessage(downloadInfo, false, episode.item.getSeasonNumber());
					return;
				}
			}

			showDownloadMessage(null, true, -1);
		}
	}

	private void showDownloadMessage(DownloadItemInfo downloadInfo, boolean isMovie, int seasonNumber)
	{
		if (! isAdded() )
		{
			return;
		}

		// Null clears the label. For movies, an expired licence takes priority over a failed
		// state's error message. Other content gets the season error, formatted with seasonNumber;
		// for example, 2 fills the resource's number with 2.
		if (downloadInfo == null)
		{
			d2pErrorLabel.setWarningText(null);
		}
		else if (isMovie)
		{
			if (DateUtils.INSTANCE.isBeforeNow(downloadInfo.licenceDate))
			{
				d2pErrorLabel.setWarningText(getString(R.string.downloads_expirence_licence));
			}
			else
			{
				d2pErrorLabel.setWarningText(DownloadStateUtilsKt.isFailed(downloadInfo.state) ? downloadInfo.errorMessage : null);
			}
		}
		else
		{
			d2pErrorLabel.setWarningText(getString(R.string.downloads_error_season, seasonNumber));
		}
	}

	private DownloadItemInfo downloadInfoOf(EpisodeItem episode)
	{
		return episode != null ? downloadInfoById(episode.item.getId()) : null;
	}

	private DownloadItemInfo downloadInfoOf(Item catalogItem)
	{
		return catalogItem != null ? downloadInfoById(catalogItem.getId()) : null;
	}

	/**
	 * Looks up the item by id in allItems and returns its download info, or null when the id is
	 * not in the snapshot.
	 */
	private DownloadItemInfo downloadInfoById(long itemId)
	{
		ContentItem downloadable = findContentItem(itemId);
		return downloadable != null ? downloadable.downloadInfo() : null;
	}

	private ContentItem findContentItem(long contentId)
	{
		for (ContentItem contentItem : allItems)
		{
			if (contentItem.getId() == contentId)
			{
				return contentItem;
			}
		}

		return null;
	}

	private void trackDetail()
	{
		if (!analyticsSent)
		{
			// The current episode is preferred over the series item. Nothing is sent, and the flag
			// stays unset, until one of them is loaded.
			ItaasVodCatalogItem item = currentEpisode != null ? currentEpisode.item : currentItem;

			if (item == null)
			{
				return;
			}

			Analytics.getTracker().track(new AnalyticsGlobalBuilder()
					.setEvent(AnalyticsGlobalEvent.DETAIL)
					.setActivity(getActivity())
					.setContent(item, pricingModels)
					.build());

			analyticsSent = true;
		}
	}

	private void trackContentAction(SettingsSection sourceType)
	{
		// The content action carries the source section and any loaded pricing models.
		if (currentItem == null)
		{
			return;
		}

		Analytics.getTracker().track(new AnalyticsGlobalBuilder()
				.setEvent(AnalyticsGlobalEvent.CONTENT_ACTIONS)
				.setActivity(getActivity())
				.setContent(currentItem, pricingModels)
				.setSourceType(sourceType)
				.build());
	}

	private static void trackPurchaseInit(ItaasSubscription subscription)
	{
		Analytics.getTracker().track(new AnalyticsGlobalBuilder()
				.setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_INIT)
				.setSubscription(subscription)
				.build());
	}

    @Override
    public Koin getKoin()
    {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Shows the general error view, which offers a full reload.
     */
    @Override
    public final void hideProgress()
    {
		if (errorView != null)
		{
			errorView.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public final void showError()
    {
		// Shows the series error view, whose retry reloads the whole detail.
		if (seriesErrorView != null)
		{
			seriesErrorView.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public final void showCatalogItem(ItaasVodCatalogItem catalogItem)
    {
        DownloadItemInfo downloadInfo;
        // Same item again: the content is replaced and the labels, buttons and rows are refreshed
        // without rebuilding the cover, playback info or related row.
        if (currentItem != null && currentItem.id == catalogItem.id)
        {
            //Reload
            currentItem = catalogItem;
			postContent(catalogItem, userRights);

            if (isMovie(catalogItem))
            {
                downloadInfo = downloadInfoOf((Item) catalogItem);

                updateButtons(catalogItem, userRights, subscriptions, movieTags, downloadInfo);
            }
            else
            {
                downloadInfo = downloadInfoOf(currentEpisode);

                updateSeriesButtons(catalogItem, currentEpisode, userRights, subscriptions, movieTags, downloadInfo);
                updateEpisodesModel(episodes, userRights, resumeData, movieTags);
            }
        }
        else
        {
            // First display, or a different item: builds the cover, then the movie or series info,
            // then the buttons.
            currentItem = catalogItem;

            coverLayout.setView(catalogItem, screenWidth, true, subscriptions);

            if (isMovie(catalogItem))
            {
                //Playbackinfo
                showPlaybackInfo(catalogItem, userRights);
                updateProgress(catalogItem, resumeData);
                downloadInfo = downloadInfoOf((Item) catalogItem);

                updateButtons(catalogItem, userRights, subscriptions, movieTags, downloadInfo);
            }
            else
            {
                //Playbackinfo
                if (getActivity() != null)
                {
                    seriePlaybackInfoLink.setText(TextViewHelper.INSTANCE.underlineResource(getActivity(), R.string.serie_more_details));
                    seriePlaybackInfoLink.setChecked(false);
                    seriePlaybackInfoLink.setVisibility(View.VISIBLE);
                    // The checked state records whether the playback info is expanded. The layout
                    // is shown or hidden first, then the flag is flipped.
                    seriePlaybackInfoLink.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view)
                        {
                            if (seriePlaybackInfoLink.isChecked())
                            {
                                playbackInfoLayout.setVisibility(View.GONE);
                                seriePlaybackInfoLink.setText(TextViewHelper.INSTANCE.underlineResource(getActivity(), R.string.serie_more_details));
                            }
                            else
                            {
                                showPlaybackInfo(catalogItem, userRights);
                                seriePlaybackInfoLink.setText(TextViewHelper.INSTANCE.underlineResource(getActivity(), R.string.serie_less_details));
                            }

                            seriePlaybackInfoLink.setChecked(!seriePlaybackInfoLink.isChecked());
                        }
                    });
                }

                downloadInfo = downloadInfoOf(currentEpisode);
                updateSeriesButtons(catalogItem, currentEpisode, userRights, subscriptions, movieTags, downloadInfo);
            }

			postContent(catalogItem, userRights);

            //Show related
			RelatedContentsLoader relatedLoader = new RelatedContentsLoader();
			getActivity();
			List<Genre> genres = catalogItem.getGenres();
			String genreName;
			// Related content is requested only when the first genre has a non-empty name.
			if (genres != null && !genres.isEmpty())
			{
				genreName = genres.get(0).name;
			}
			else
			{
				genreName = "";
			}

			if (genreName != null && !genreName.isEmpty())
			{
				relatedLoader.listenerRef = new WeakReference<>(this);
				String relatedKey;
				ItaasContentType[] contentTypes;

				// Series, seasons and episodes search series and use a SER key; everything else
				// searches movies with a MOV key. For example, a series with id 42 gives SER42.
				switch (catalogItem.getMovieType())
				{
					case SEASON:
					case SERIES:
					case EPISODE:
						relatedKey = "SER" + catalogItem.getId();
						contentTypes = new ItaasContentType[]{ItaasContentType.SERIE};
						break;
					default:
						relatedKey = "MOV" + catalogItem.getId();
						contentTypes = new ItaasContentType[]{ItaasContentType.MOVIE};
						break;
				}

				// The loader holds this fragment only through a weak reference. It loads the user
				// first, then delivers results to onCatalogLoaded or onCatalogError.
				KoinJavaComponent.get(UserRepository.class).getUser(new RelatedContentsLoader.LoadRelatedUserCallback(relatedLoader, genreName, relatedKey, contentTypes));
			}
        }

        // Only movies set the download message here. For series it comes from
        // refreshDownloadButtons.
        if (isMovie(catalogItem))
        {
            showDownloadMessage(downloadInfo, true, -1);
        }
    }

    @Override
    public final void showSeasons(final ArrayList<ItaasSeason> localSeasons, ItaasSeason currentSeason)
    {
        if (getActivity() != null)
        {
			// The spinner shows a copy of the seasons. seasonIndex is the position of
			// currentSeason in that copy.
			seasons = new ArrayList<>(localSeasons);
			final SeasonSpinnerAdapter spinnerAdapter = new SeasonSpinnerAdapter(getActivity());
            spinnerAdapter.setSeasons(seasons);
            int seasonIndex = seasons.indexOf(currentSeason);
            seasonSpinner.setAdapter(spinnerAdapter);
            seasonSpinner.setSelection(seasonIndex, false);
            // The selection and selectedPosition are set before the listener is attached. Because
            // the listener ignores its current position, the initial selection callback does not
            // reload anything.
            spinnerAdapter.selectedPosition = seasonIndex;
            
            seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Only a real change is acted on. For example, a move from index 1 to 2
                    // records SEASON_CHANGE with the series name and requests that season's
                    // episodes.
                    if (spinnerAdapter != null && spinnerAdapter.selectedPosition != position)
                    {
                        spinnerAdapter.selectedPosition = position;

                        SeasonItem selectedSeason = spinnerAdapter.getSeason(position);

                        ItaasSeason localSeason = findSeason(selectedSeason.getId());

                        Analytics.getTracker().track(new AnalyticsGlobalBuilder()
                                .setEvent(AnalyticsGlobalEvent.SEASON_CHANGE)
                                .setSeason(selectedSeason, localSeason.getSerieName())
                                .build());

                        seasonSelectListenerLazy.getValue().onSeasonSelected(VodDetailFragment.this, localSeason);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
    }
}
