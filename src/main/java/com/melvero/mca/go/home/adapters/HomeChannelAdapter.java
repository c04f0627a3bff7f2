/*
 * Drives a RecyclerView home screen whose rows all come from one flat list of ItaasChannel
 * entries: a recommended pager, an optional live row, channel carousels, a separator and a
 * promotions strip. rebuildModel fills that list, getItemViewType picks each row's card type from
 * its position and id, and onBindViewHolder attaches a nested cover adapter that is cached per
 * channel id. The set...Items methods, setExtensions and addSections later fill those cached
 * adapters, insert extra rows, or drop a channel whose data came back empty and tell the
 * ChannelListener through onEmpty. rebuildModel clears the banner views, so setPromotions has to
 * run after it. setSubscriptions has to run before it for the recommended adapter to get the
 * current subscriptions.
 */
package com.melvero.mca.go.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics4.AnalyticsHelper;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.router.PlaybackRouter;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.BannerCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.LiveCoverLayout;
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager;
import com.melvero.mca.go.externalurl.ChannelUrlLauncher;
import com.melvero.mca.go.home.cards.CardBuilder;
import com.melvero.mca.go.home.cards.CardType;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.live.LiveScheduleManager;
import com.melvero.mca.go.home.cover.CoverBannerAdapter;
import com.melvero.mca.go.home.banner.BannerListener;
import com.melvero.mca.go.home.banner.ChannelListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.actions.DrawerActions;
import com.melvero.mca.go.utils.adapters.LiveFooterText;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.model.type.AnchorExtensionPositionType;
import com.melvero.mca.gvpclient.model.type.ChannelType;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.model.type.ExtensionType;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Raw RecyclerView adapter. Every holder it creates is a BaseViewHolder subclass, and
 * onBindViewHolder casts each holder back according to its view type.
 */
public class HomeChannelAdapter extends RecyclerView.Adapter
{  // Data properties
   /**
    * Capped copy of the catch-up list shown in the catch-up row. It is null when rebuildModel got
    * no items or the content cap is zero or less.
    */
   private List<ItaasChannel> catchupChannels;
   /**
    * Only while this is true can the row whose id equals transactionalChannelId get the
    * TRANSACTIONAL card type.
    */
   private boolean transactionalEnabled; 
   /**
    * Copy made by setSubscriptions, or null until it is called. It is handed to every nested
    * adapter and banner created afterwards.
    */
   private ArrayList<Subscription> userSubscriptions;
   // Adapters for channel items
   private final LongSparseArray<VoDCoverAdapter> vodAdapters = new LongSparseArray<>();
   /**
    * Like the other caches here, this one is keyed by channel id and filled lazily by its
    * get...Adapter method, so a row that is rebound after scrolling keeps its items. clearModel
    * empties all of these caches.
    */
   private final LongSparseArray<L7DCoverAdapter> l7dAdapters = new LongSparseArray<>();
   private final LongSparseArray<LiveCoverAdapter> liveAdapters = new LongSparseArray<>();
   /**
    * Holds rows with mixed live, L7D and VOD content, and also the section rows with ids of -4 and
    * below. updateTimeTick looks here before it looks at liveAdapters.
    */
   private final LongSparseArray<VodCoverAdapter> genericAdapters = new LongSparseArray<>();
   /**
    * Cached adapters for special channels, created by getContentAdapter.
    */
   private final LongSparseArray<BannerCoverAdapter> contentAdapters = new LongSparseArray<>();
   // Extensions and sections
   private LongSparseArray<List<ItaasChannel>> extensionsByParent;    // List of extensions available
   /**
    * Maps the negative fake ids made by addSections to each section's items. LongSparseArray keeps
    * keys in ascending order, so keyAt(0) is always the most negative id given out so far.
    */
   private LongSparseArray<List<ItaasGenericCatalogItem>> sectionsById;  // List of all the sections loaded
   // Special rows
   private ArrayList<BannerCoverLayout> bannerLayouts = new ArrayList<>();
   /**
    * Created again on every rebuildModel, and bound to the pager of the RECOMMENDED row.
    */
   public CoverBannerAdapter recommendedAdapter;
   /**
    * Pager of the most recently bound RECOMMENDED row.
    */
   public SmoothScrollViewPager recommendedPager;
   // Control booleans
   public boolean recommendedNoContent = false;
   /**
    * Adapter for the -2 live row. It is created only in the constructor and only when live is
    * enabled, and it is kept apart from the per-channel liveAdapters cache, so clearModel never
    * drops it.
    */
   public LiveCoverAdapter liveAdapter;
   /**
    * String resource shown on the live row while liveNoContent is set.
    */
   public int liveEmptyMessageId;
   /**
    * Checked before liveError when the live row is bound, so an empty-content message takes
    * precedence over the retry button.
    */
   public boolean liveNoContent = false;
   public boolean liveError = false;
   /**
    * Any value other than -1 also makes isThematicArea true, which changes the click targets and
    * analytics event types used below.
    */
   public long rootChannelId = -1;      // Save the channel id to recognize if there is a recommended and a promotional row in the adapter array
   /**
    * The row with this id is bound as the catch-up carousel, filled from catchupChannels.
    */
   public long catchupChannelId = -1;
   /**
    * Compared against channel ids in getItemViewType only while transactionalEnabled is true.
    */
   private long transactionalChannelId = -1;
   /**
    * Fixed at construction. It decides whether liveAdapter exists and whether rebuildModel adds
    * the -2 live row.
    */
   private final boolean liveEnabled;
   // Global Helpers
   private final boolean isTablet;
   public final Context context;
   private final LayoutInflater inflater;
   /**
    * The adapter model, one entry per row. The root channel can appear twice, and the entries with
    * ids -2, -3 and -4 or below are fake rows made inside this class.
    */
   public final List<ItaasChannel> channels = new ArrayList<>();
   /**
    * Ids of rows that markDismissed turned into retry cards. onChannelDismissed takes an id out
    * again, and clearModel empties the list.
    */
   private final List<Long> dismissedChannelIds = new ArrayList<>();
   /**
    * Builds the card views and supplies the widths and margins used for every row and cover.
    */
   private CardBuilder viewFactory;
   /**
    * Base breadcrumb. It is only ever copied, so every row and click gets its own tracking object.
    */
   private Breadcrumb trackingParams = new Breadcrumb();

   private BannerListener promotionsListener;
   /**
    * May be null, and it is checked before each call to it.
    */
   private ChannelListener navigationListener;
   private static final String TAG = "b";
   
   ///////////////////////////////////////////////////////////////////
   //  Constructor
   ///////////////////////////////////////////////////////////////////
   public HomeChannelAdapter (final Context context, final ChannelListener channelListener, final BannerListener promotionsListener, final boolean liveEnabled)
   {
      this.context = context;
      isTablet = DeviceUtils.isTablet(context);
      // Used only by setPromotions to inflate the banner views.
      inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      viewFactory = new CardBuilder(context);
      this.promotionsListener = promotionsListener;
      this.navigationListener = channelListener;
      this.liveEnabled = liveEnabled;
      // The live adapter is tagged with the current live schedule session id. Because it is built
      // here once, it outlives every later rebuildModel.
      if (this.liveEnabled)
      {
         Breadcrumb layoutParams = trackingParams.copy();
         layoutParams.uxReference = LiveScheduleManager.getSessionId();
         layoutParams.eventType = PlayerEventType.BROWSE_HOME_LIVE_DETAIL;
         liveAdapter = new LiveCoverAdapter(this.context, viewFactory.mediumWidth, layoutParams);
      }
   }
   ///////////////////////////////////////////////////////////////////
   //  Adapter Implementation
   ///////////////////////////////////////////////////////////////////
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
   {
      // View types are the int values produced by getItemViewType, mapped back to the enum here.
      final CardType type = CardType.fromValue(viewType);
      BaseViewHolder result;
      View row;
      switch (type)
      {
         case RECOMMENDED:
            row = viewFactory.createCard(type);
            result = new RecommendedViewHolder(row);
            break;
         case PROMOTIONS:
            row = viewFactory.createCard(type);
            result = new PromotionsViewHolder(row);
            break;
         case SEPARATION:
            // A separator is a bare View, full width and one large margin tall, with no card
            // inside it.
            row = new View(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewFactory.largeMargin));
            result = new SeparationViewHolder(row);
            break;
         // Every other card type, LIVE and CONTENTS among them, gets a ChannelViewHolder, and
         // onBindViewHolder casts to that type.
         default:
            row = viewFactory.createCard(type);
            result = new ChannelViewHolder(row);
            break;
      }
      return result;
   }
   
   @Override
   public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
   {
      ItaasChannel channel = channels.get(position);
      String description = "[onBindViewHolder] id[" + channel.id + "] channel[" + channel.title + "]";
      
      final CardType type = CardType.fromValue(holder.getItemViewType());
      
      switch (type)
      {
         case RECOMMENDED:
            RecommendedViewHolder rHolder = (RecommendedViewHolder) holder;
            // Without recommended content the whole row becomes a retry card, and the pager is not
            // touched.
            if (recommendedNoContent) bindRecommendedRetry(rHolder.rootView);
            else
            {
               // The pager is kept in a public field, so each bind replaces the reference with the
               // latest holder's pager.
               recommendedPager = rHolder.viewPager;
               recommendedPager.setAdapter(recommendedAdapter);
               recommendedPager.setFromCurrentItem();
               // On tablets the dot indicator is hidden and the adapter is told the screen width.
               // On phones the indicator is linked to the pager instead.
               if (isTablet)
               {
                  rHolder.viewPagerIndicator.setVisibility(View.GONE);
                  int screenSize = DeviceUtils.getScreenWidth(context);
                  recommendedAdapter.setScreenSize(screenSize);
               }
               else
               {
                  // Bottom padding is 3% of the screen width, truncated: a width of 1080 gives
                  // 32.4, so 32 px.
                  int height = (int) (viewFactory.screenWidth * 0.03);
                  rHolder.viewPagerIndicator.setPadding(0, 0, 0, height);
                  rHolder.viewPagerIndicator.setViewPager(recommendedPager);
               }
               // The pager height follows the cover height computed by the recommended adapter.
               recommendedPager.getLayoutParams().height = recommendedAdapter.coverHeight;
            }
            break;
         case PROMOTIONS:
            PromotionsViewHolder pHolder = (PromotionsViewHolder) holder;
            bindPromotions(pHolder);
            break;
         case SEPARATION:
            break;
         case LIVE:
            ChannelViewHolder lHolder = (ChannelViewHolder) holder;
            // The holder may have shown another row before, so its nested list is reset first.
            lHolder.unbind();
            if (liveNoContent) CardBuilder.showErrorMessage(lHolder.rootView, liveEmptyMessageId);
            else if (liveError) CardBuilder.showErrorWithRetry(lHolder.rootView, this::onLiveErrorRetry);
            else
            {
               Breadcrumb layoutParams = trackingParams.copy();
               // The EPG click, the show-all link and the footer section name are set only when
               // the live adapter has items. Otherwise the adapter is attached with the plain
               // copied breadcrumb.
               if (liveAdapter != null && liveAdapter.getItemCount() > 0) 
               {
                  CardBuilder.setClickListeners(lHolder.rootView, this::onEpgClicked);
                  CardBuilder.setShowAllVisible(lHolder.rootView, true);
                  layoutParams.withSectionName(LiveFooterText.buildLiveFooter(context, channel));
                  liveAdapter.tracker = layoutParams;
               }
               viewFactory.setScrollAdapter(lHolder.rootView, liveAdapter, layoutParams);
            }
            break;
         default:
            ChannelViewHolder cHolder = (ChannelViewHolder) holder;
            // Clears whatever adapter the recycled holder had before any branch binds a new one.
            cHolder.unbind();
            // The catch-up row gets a new ChannelCoverAdapter on each bind, not a cached one, and
            // it is filled from the capped catchupChannels list.
            if (channel.id == catchupChannelId)
            {
               CardBuilder.setHeaderText(cHolder.rootView, channel.getTitleMenu());
               // Extension rows get neither a show-all link nor a header click, in this branch and
               // in the two branches after it.
               CardBuilder.setShowAllVisible(cHolder.rootView, !channel.isExtension());
               View.OnClickListener gridListener = (v) -> onCatchupGridClicked(channel, v);
               CardBuilder.setClickListeners(cHolder.rootView, channel.isExtension() ? null : gridListener);
               Breadcrumb layoutParams = createTrackingParams(channel);
               layoutParams.eventType = PlayerEventType.BROWSE_HOME_CATCHUP_CHANNEL_SWIPE;
               ChannelCoverAdapter adapter = new ChannelCoverAdapter(context, viewFactory.mediumWidth, layoutParams);
               viewFactory.setScrollAdapter(cHolder.rootView, adapter, layoutParams);
               adapter.setItems(catchupChannels);
            }
            else if (channel.isSpecialChannel) 
            {
               CardBuilder.setHeaderText(cHolder.rootView, channel.getTitleMenu());
               CardBuilder.setShowAllVisible(cHolder.rootView, !channel.isExtension());
               if (recommendedNoContent) bindRecommendedRetry(cHolder.rootView);
               else
               {
                  CardBuilder.setClickListeners(cHolder.rootView, channel.isExtension() ? null : getClickListener(channel));
                  viewFactory.setScrollAdapter(cHolder.rootView, getContentAdapter(channel), createTrackingParams(channel));
               }
            }
            else if (channel != null && channel.id <= -4L) 
            {
               CardBuilder.setHeaderText(cHolder.rootView, channel.getTitleMenu());
               CardBuilder.setShowAllVisible(cHolder.rootView, false);
               CardBuilder.setClickListeners(cHolder.rootView, null);
               VodCoverAdapter adapter = getGenericAdapter(channel);
               Breadcrumb layoutParams = createTrackingParams(channel);
               layoutParams.eventType = getSwipeReference(channel);
               viewFactory.setScrollAdapter(cHolder.rootView, adapter, layoutParams);
               adapter.setItems(sectionsById.get(channel.id));
            }
            else
            {
               ChannelType channelType;
               Breadcrumb layoutParams;
               boolean hasContent = channel != null;
               CardBuilder.setHeaderText(cHolder.rootView, hasContent ? channel.getTitleMenu() : "");
               CardBuilder.setShowAllVisible(cHolder.rootView, hasContent && !channel.isExtension());
               // A dismissed channel shows a retry button. Tapping it clears the dismissal and
               // asks the listener to load the channel again.
               if (hasContent && dismissedChannelIds.contains(channel.id)) CardBuilder.showErrorWithRetry(cHolder.rootView, (v) -> onChannelDismissed(channel, v));
               else
               {
                  CardBuilder.setClickListeners(cHolder.rootView, hasContent && !channel.isExtension() ? getClickListener(channel) : null);
                  // Turns the numeric type into ChannelType. Only the LIVE, L7D and mixed cases
                  // get their own adapters, and every other value falls to the VOD default.
                  channelType = hasContent ? ChannelType.fromInt(channel.channelType) : ChannelType.VOD;
                  if (hasContent) 
                  {
                     layoutParams = createTrackingParams(channel);
                  }
                  else layoutParams = trackingParams.copy();
                  layoutParams.eventType = getSwipeReference(channel);
                  switch(channelType)
                  {
                     // The cached live adapter is notified again on every bind, which redraws its
                     // schedule cells.
                     case LIVE:
                        viewFactory.setScrollAdapter(cHolder.rootView, getLiveAdapter(channel), layoutParams);
                        getLiveAdapter(channel).notifyDataSetChanged();
                        break;
                     case L7D:
                        viewFactory.setScrollAdapter(cHolder.rootView, getL7dAdapter(channel), layoutParams);
                        break;
                     // Every mixed-content type shares the generic adapter, which is able to show
                     // VOD, live and L7D items together.
                     case LIVE_L7D:
                     case VOD_LIVE:
                     case VOD_L7D:
                     case VOD_LIVE_L7D:
                        viewFactory.setScrollAdapter(cHolder.rootView, getGenericAdapter(channel), layoutParams);
                        getGenericAdapter(channel).notifyDataSetChanged();
                        break;
                        default:
                           // With no channel the row keeps its header only, and no adapter is
                           // attached.
                           if (hasContent) viewFactory.setScrollAdapter(cHolder.rootView, getVodAdapter(channel), layoutParams);
                           break;
                  }
               }
            }
            break;
      }
   }
   
   // Sets a key for every type of view
   @Override
   public int getItemViewType(final int position)
   {
      // An empty model reports EMPTY whatever position is asked for.
      if (channels.isEmpty()) return CardType.EMPTY.value;
      else if (position < channels.size())
      {
         ItaasChannel channel = channels.get(position);
         // The root id marks the recommended row only at position 0 and the promotions row only at
         // the last position. Anywhere else it falls through to CONTENTS. For example, [root, -2,
         // A, -3, root] gives RECOMMENDED, LIVE, CONTENTS, SEPARATION, PROMOTIONS.
         if (channel.id != rootChannelId)
         {
            // Fake section ids of -4 and below are not matched here, so they become CONTENTS rows.
            if (channel.id == -2) return CardType.LIVE.value;
            else if (channel.id == -3) return CardType.SEPARATION.value;
            else if (transactionalEnabled && channel.id == transactionalChannelId) return CardType.TRANSACTIONAL.value;
            else return CardType.CONTENTS.value;
         }
         else if (position == 0) return CardType.RECOMMENDED.value;
         else if (position == channels.size() - 1) return CardType.PROMOTIONS.value;
      }
      return CardType.CONTENTS.value;
   }
   
   @Override
   public int getItemCount()
   {
      return channels.size();
   }
   
   ///////////////////////////////////////////////////////////////////
   //  Events of the RecyclerAdapter
   ///////////////////////////////////////////////////////////////////
   private void onLiveErrorRetry(final View v)
   {
      // The flag is cleared before the rebind below, so the live row no longer draws its retry
      // button. The listener is then told through onRetry.
      liveError = false;
      if (navigationListener != null) navigationListener.onRetry();
      notifyDataSetChanged();
   }
   
   private void onEpgClicked(final View v)
   {
      // Records the EPG access event, then opens the TV guide drawer section.
      AnalyticsTracker.trackSimpleEvent(context, PlayerEventType.BROWSE_HOME_EPG_ACCESS);
      DrawerActions.openSection(DrawerSection.TV_GUIDE);
   }

   private void bindRecommendedRetry(final View v)
   {
      // Shared by the recommended, promotions and special-channel rows, which all follow
      // recommendedNoContent.
      CardBuilder.showErrorWithRetry(v, this::onRecommendedRetry);
   }
   
   private void onRecommendedRetry(final View v)
   {
      // Clears the flag and rebinds every row, then reports the retry to the listener through
      // onDismiss.
      recommendedNoContent = false;
      notifyDataSetChanged();
      if (navigationListener != null) navigationListener.onDismiss();
   }
   
   ///////////////////////////////////////////////////////////////////
   // Promotional items (class PromotionsViewHolder)
   ///////////////////////////////////////////////////////////////////
   private void bindPromotions(PromotionsViewHolder pHolder)
   {
      if (recommendedNoContent) bindRecommendedRetry(pHolder.rootView);
      else
      {
         // A banner view can have only one parent, and this holder can be rebound, so the
         // container is emptied before the banners are added again; a banner that another holder
         // of this row still shows is taken from it first.
         pHolder.promotionsContainer.removeAllViews();
         for (int i = 0;i<bannerLayouts.size();i++)
         {
            BannerCoverLayout layout = bannerLayouts.get(i);
            // A spacer goes between banners, never before the first one. It is vertical on phones
            // and horizontal on tablets, and it is tagged "tag" plus the banner index.
            if (i != 0) addSpacer(pHolder.promotionsContainer, !isTablet, "tag" + i);
            if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
            pHolder.promotionsContainer.addView(layout);
            // Phones also get a trailing spacer, so three banners give six children: banner,
            // spacer, banner, spacer, banner, footer spacer.
            if (!isTablet && i == bannerLayouts.size() - 1)
            {
               addSpacer(pHolder.promotionsContainer, true, "FOOTER");
            }
         }
      }
   }
   
   ///////////////////////////////////////////////////////////////////
   // Catchup channels
   ///////////////////////////////////////////////////////////////////
   private void onCatchupGridClicked(final ItaasChannel channel, final View v)
   {
      // Records the grid access for the catch-up root, then opens that channel by id.
      AnalyticsTracker.trackCatchupRootEvent(context, channel, PlayerEventType.BROWSE_HOME_CATCHUPCHANNEL_GRID);
      PlaybackRouter.openVodChannel(context, channel.id);
   }

   ///////////////////////////////////////////////////////////////////
   // Dismissed channels
   ///////////////////////////////////////////////////////////////////
   private void onChannelDismissed(final ItaasChannel channel, final View v)
   {
      // The long id is boxed, so this removes the entry by value, not by index.
      dismissedChannelIds.remove(channel.id);
      // The retry card gives way to normal binding on the rebind below, while the listener is
      // asked to load the channel again.
      if (navigationListener != null) navigationListener.onChannelRetry(channel);
      notifyDataSetChanged();
   }
   
   /**
    * This requires the model to be non-empty whenever containsHeader is set, because get(0) runs
    * without a size check; the footer is skipped when the model is empty. The header and footer
    * are removed only when they hold the root id. Rows in the argument are matched through equals, and only
    * the first match of each is removed.
    */
   public final void removeChannels(final List<ItaasChannel> channels, final boolean containsHeader, final boolean containsFooter)
   {
      // With nothing to remove and both flags false the call does nothing at all, and onEmpty is
      // not sent.
      if (!channels.isEmpty() || containsFooter || containsHeader)
      {
         if (containsHeader)
         {
            if (this.channels.get(0).id == rootChannelId) this.channels.remove(0);
         }
         if (containsFooter)
         {
            if (!this.channels.isEmpty() && this.channels.get(this.channels.size() - 1).id == rootChannelId) this.channels.remove(this.channels.size() - 1);
         }

         for (ItaasChannel channel : channels)
         {
            this.channels.remove(channel);
         }
         // After any pass that gets past the guard, onEmpty is sent whether or not the model
         // actually became empty.
         notifyDataSetChanged();
         if (navigationListener != null) navigationListener.onEmpty();
      }
   }
   
   ///////////////////////////////////////////////////////////////////
   // Rebuilds the model
   ///////////////////////////////////////////////////////////////////
   /*  Rebuilds the model from the results of the last call to the API;
    *  the list of channels follows this ORDER:
    *  * Root (recommended row)
    *  * Fake channel for Live, when live is enabled
    *  * Channels, up to the carousel limit, followed by a separation row
    *  * Root again (promotional row)
    *  Returns the ids of the special channels that were added.
    */
   public final List<Long> rebuildModel (final ItaasChannel root, final long catchupId, final List<ItaasChannel> channels, final List<ItaasChannel> catchupChannels, final boolean transactionalEnabled, final long transactionalId)
   {
      // Drops the cached adapters, banners and dismissals, so each rebuild starts the nested lists
      // again.
      clearModel();
      catchupChannelId = catchupId;
      // Caps the catch-up list at CONTENTS_COUNT. With a cap of 10, 25 items give a copy of the
      // first 10 and 4 items give a copy of all 4; a cap of 0 or an empty list gives null.
      this.catchupChannels = (HomeCarouselConfig.CONTENTS_COUNT <= 0 || catchupChannels == null || catchupChannels.isEmpty()) ? null
         : (catchupChannels.size() > HomeCarouselConfig.CONTENTS_COUNT ? new ArrayList<>(catchupChannels.subList(0, HomeCarouselConfig.CONTENTS_COUNT)) : new ArrayList<>(catchupChannels)); 
      this.transactionalEnabled = transactionalEnabled;
      this.transactionalChannelId = transactionalId;
      // The root channel is shown as the recommended row and again as the promotional row
      rootChannelId = root != null ? root.id : -1L;
      if (root != null) this.channels.add(root);
      // Creates the tracking object
      Breadcrumb layoutParams;
      // The recommended breadcrumb takes the root's section name and content type when a root
      // exists.
      if (root != null)
      {
         layoutParams = createTrackingParams(root);
      }
      else layoutParams = trackingParams.copy();
      layoutParams.eventType = PlayerEventType.BROWSE_HOME_EDITORIAL;
      // The adapter takes userSubscriptions as they are now, and setSubscriptions never updates it
      // later.
      recommendedAdapter = new CoverBannerAdapter(context, viewFactory.bigWidth, promotionsListener, userSubscriptions, layoutParams);
      
      // Adds to the model a fake channel for live content
      if (liveEnabled)
      {
         // The fake -2 entry is what getItemViewType turns into the LIVE row.
         ItaasChannel liveChannel = new ItaasChannel();
         liveChannel.id = -2;
         this.channels.add(liveChannel);
      }
      // Adds the rest of the channels
      List<Long> processedIds = new ArrayList<>();
      if (channels != null)
      {
         // Only the first min(CAROUSEL_COUNT, size) channels are looked at. With a count of 8 and
         // 12 channels, indices 0 to 7 are used.
         int numberForTheCarousel = HomeCarouselConfig.CAROUSEL_COUNT < channels.size() ? HomeCarouselConfig.CAROUSEL_COUNT : channels.size();
         for (int i = 0; i < numberForTheCarousel; i++)
         {
            ItaasChannel channel = channels.get(i);
            // The catch-up channel still uses up one carousel slot, but it is added only when
            // there are catch-up items to show.
            if (channel.id == catchupChannelId) 
            {
               if (this.catchupChannels != null && !this.catchupChannels.isEmpty())
               {
                  this.channels.add(channel);
               }
            }
            else
            {
               this.channels.add(channel);
               // Ids of special channels are collected and returned to the caller.
               if (channel.isSpecialChannel) processedIds.add(channel.id);
            }
         }
         
         // The -3 separator is added only when a channel list was passed.
         ItaasChannel separatorRow = new ItaasChannel();
         separatorRow.id = -3;
         this.channels.add(separatorRow);
      }

      // Adds the promotions channel to include it in the adapter model
      if (root != null)
      {
         // The same root object closes the list, which is how getItemViewType finds the promotions
         // row.
         this.channels.add(root);
      }
      
      // Compatibility with GVP Extensions
      addExtensionsToParents();
      
      // The extension step above also notifies when it runs, so this call covers the case where it
      // returned early.
      notifyDataSetChanged();
      return processedIds;
   }
   
   ///////////////////////////////////////////////////////////////////
   // Limits the number of regular carousels to the configured count
   ///////////////////////////////////////////////////////////////////
   private void limitCarouselNumber()
   {
      // Rebuilds the model with fixed rows kept and regular rows capped.
      if (channels.isEmpty()) return;
      int limitOfTA = HomeCarouselConfig.CAROUSEL_COUNT;
      
      // Filters the TAs
      List<ItaasChannel> filteredCarousels = new ArrayList<ItaasChannel>();
      int contTAs = 0;
      // Root at the first or last position, -2 and -3 are always kept, and null entries are
      // dropped. Every other entry, including extensions, sections and root in the middle, counts
      // toward the limit. With a limit of 2, [root, -2, A, E1, B, -3, root] loses B.
      for (int i = 0; i < channels.size(); i++)
      {
         ItaasChannel channel = channels.get(i);
         if(channel != null)
         {
            if(i == 0 && channel.id == rootChannelId)
            {
               filteredCarousels.add(channel);
            }
            else if(channel.id == -2)
            {
               filteredCarousels.add(channel);
            }
            else if(i == channels.size()-1 && channel.id == rootChannelId)
            {
               filteredCarousels.add(channel);
            }
            else if(channel.id == -3)
            {
               filteredCarousels.add(channel);
            }
            else
            {
               if(contTAs < limitOfTA)
               {
                  contTAs ++;
                  filteredCarousels.add(channel);
               }
            }
         }
      }

      // The list is final, so it is refilled in place rather than replaced.
      this.channels.clear();
      this.channels.addAll(filteredCarousels);

   }

   ///////////////////////////////////////////////////////////////////
   // Clears the entire model
   ///////////////////////////////////////////////////////////////////
   public final void clearModel()
   {
      // Root, catch-up and transactional ids, live flags, extensionsByParent and sectionsById are
      // not reset here, so extensions can be inserted again after the next rebuild.
      channels.clear();
      vodAdapters.clear();
      l7dAdapters.clear();
      liveAdapters.clear();
      genericAdapters.clear();
      contentAdapters.clear();
      bannerLayouts.clear();
      recommendedNoContent = false;
      dismissedChannelIds.clear();
   }

   ///////////////////////////////////////////////////////////////////
   // Get Click Listener
   //
   //  * Channel with external URL --> onSpecialChannelClicked();
   //  * Thematic area --> onThematicAreaClicked();
   //  * Otherwise --> onCatchupChannelClicked();
   //
   ///////////////////////////////////////////////////////////////////

   private View.OnClickListener getClickListener (final ItaasChannel channel)
   {
      // The thematic-area choice depends on whether the screen has a root, not on the channel. An
      // external URL takes precedence over both.
      View.OnClickListener listener = null;
      if (ChannelUrlLauncher.hasExternalUrl(channel)) listener = (v) -> onSpecialChannelClicked(channel, v);
      else listener = isThematicArea() ? (v) -> onThematicAreaClicked(channel, v) : (v) -> onCatchupChannelClicked(channel, v);
      return listener;
   }
   
   private static void onSpecialChannelClicked (final ItaasChannel channel, final View v)
   {
      // Hands the channel to the external URL launcher.
      ChannelUrlLauncher.openExternalUrl(channel);
   }

   private void onThematicAreaClicked (final ItaasChannel channel, final View v)
   {
      // The first subcategory, when there is one, is used only as the paired channel in the
      // analytics event. Navigation always opens the tapped channel's id.
      List<ItaasChannel> subcategories = ChannelCatalog.getInstance(context).getSubcategoryItems(channel.id);
      ItaasChannel preselectedChannel = (subcategories == null || subcategories.isEmpty()) ? null : subcategories.get(0);
      AnalyticsTracker.trackChannelPairEvent(context, channel, preselectedChannel, PlayerEventType.BROWSE_HOME_THEMATICAREA_ACCESS);
      PlaybackRouter.openVodChannel(context, channel.id);
   }

   private void onCatchupChannelClicked (final ItaasChannel channel, final View v)
   {
      // Opens the channel or its catalog with a fresh breadcrumb that carries only the access
      // event type.
      Breadcrumb layoutParams = new Breadcrumb.Builder().withEventType(PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_ACCESS).breadcrumb;
      ContentActions.openChannelOrCatalog(context, channel, null, layoutParams);
   }
   
   public final void markDismissed(final ItaasChannel channel)
   {
      // Adding an id twice has no effect. The rebind that follows turns that row into a retry
      // card.
      if (!dismissedChannelIds.contains(channel.id)) dismissedChannelIds.add(channel.id);
      notifyDataSetChanged();
   }
   
   ///////////////////////////////////////////////////////////////////
   //  Live content refresh
   ///////////////////////////////////////////////////////////////////
   public final void updateTimeTick(final @Nullable ItaasChannel channel)
   {
      // When a generic adapter exists, only its visible live cells are redrawn in place and the
      // method returns; the liveAdapters cache is consulted only when no generic adapter exists.
      if (channel == null) return;
      VodCoverAdapter genericAdapter  = genericAdapters.get(channel.id);
      if(genericAdapter != null)
      {
         int firstVisiblePosition = genericAdapter.getFirstVisiblePosition();
         // Last visible index is first plus count minus one: first 3 with 4 visible gives 6, which
         // is clamped to 4 when the adapter has only 5 items.
         int lastVisiblePosition = (genericAdapter.getFirstVisiblePosition() + genericAdapter.getVisibleItemCount()) - 1;

         // A negative index means nothing is visible, so nothing is redrawn.
         if(firstVisiblePosition >= 0 && lastVisiblePosition >= 0)
         {
            if (lastVisiblePosition >= genericAdapter.getItemCount())
            {
               lastVisiblePosition = genericAdapter.getItemCount() -1;
            }
            
            for(int j = firstVisiblePosition; j<= lastVisiblePosition;j++)
            {
               ItaasGenericCatalogItem catalogItem = genericAdapter.getItem(j);
               if(catalogItem.isLive())
               {
                  // Live cells are found by catalog item id, and items without a cell are skipped.
                  LiveCoverLayout liveLayout = genericAdapter.liveLayouts.get(catalogItem.id);
                  if (liveLayout != null)
                  {
                     liveLayout.setView(catalogItem, catalogItem.channelMode, genericAdapter.database, genericAdapter.liveListener, j, ContentType.UNKNOWN);
                  }
               }
            }
         }
         return;
      }
      
      LiveCoverAdapter liveAdapter = liveAdapters.get(channel.id);
      if(liveAdapter != null)
      {
         // Plain live rows are refreshed by rebinding all their items.
         liveAdapter.notifyDataSetChanged();
      }
   }
   
   public final void setLiveItems (final ItaasChannel channel, final @Nullable List<LiveSchedule> items)
   {
      // Empty or missing data drops the cached adapter and then the row itself.
      if (items == null || items.isEmpty())
      {
         liveAdapters.remove(channel.id);
         removeChannel(channel);
      }
      else
      {
         final LiveCoverAdapter adapter = getLiveAdapter(channel);
         if (adapter != null) adapter.setItems(items);
      }
   }
   
   ///////////////////////////////////////////////////////////////////
   //  Modifiers (Build models for the adapters)
   ///////////////////////////////////////////////////////////////////

   @SuppressLint("InflateParams")
   public final void setPromotions (final List<ItaasLink> links)
   {
      // Banners are rebuilt from scratch. Each link gets its own inflated view, its index as the
      // content description, and the link as its tag, which setSubscriptions reads back later.
      bannerLayouts.clear();
      final int width = viewFactory.cardWidth;
      for (int i = 0; i < links.size(); i++)
      {
         final ItaasLink link = links.get(i);
         View v = inflater.inflate(R.layout.item_cover_banner, null);
         BannerCoverLayout bannerLayout = v.findViewById(R.id.editorial_cover_layout);
         bannerLayout.setContentDescription(String.valueOf(i));
         final int finalI = i;
         // Copies the loop index into a final local, so each click reports its own banner
         // position.
         bannerLayout.setOnClickListener((view) -> onPromotionClicked(finalI, link, view));
         // Bound with the card width and whatever subscriptions are known at this moment.
         bannerLayout.bindLink(link, width, userSubscriptions);
         bannerLayout.setTag(link);
         bannerLayouts.add(bannerLayout);
      }
   }
   
   private void onPromotionClicked(final int position, final ItaasLink link, final View v)
   {
      // The breadcrumb holds only the promotions event type and the banner index.
      Breadcrumb layoutParams = new Breadcrumb.Builder().withEventType(PlayerEventType.BROWSE_HOME_PROMOTIONS).withPosition(position).breadcrumb;
      promotionsListener.onBannerSelected(link, null, layoutParams);
   }
   
   public final BannerCoverAdapter getContentAdapter (final ItaasChannel channel)
   {
      // Created once per channel id. Later calls only swap in a fresh tracker.
      BannerCoverAdapter adapter = null;
      adapter = contentAdapters.get(channel.id);
      Breadcrumb layoutParams = createTrackingParams(channel);
      if (adapter == null)
      {
         // The detail event type is set only when the adapter is created, so trackers set on later
         // calls carry no event type.
         layoutParams.eventType = getDetailType(channel);  // must be sent on adapter ctor
         adapter = new BannerCoverAdapter(context, viewFactory.mediumWidth, promotionsListener, userSubscriptions, channel, layoutParams);
         contentAdapters.put(channel.id, adapter);
      }
      else adapter.tracker = layoutParams;
      return adapter;
   }

   private PlayerEventType getDetailType (final ItaasChannel channel)
   {
      // Thematic area comes first, then children of catch-up, and anything else counts as a
      // category detail.
      return isThematicArea() ? PlayerEventType.BROWSE_HOME_THEMATICAREA_DETAIL
         : (ChannelCatalog.getInstance(context).isChildOfCatchup(channel) ? PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_DETAIL : PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_DETAIL);
   }

   private boolean isThematicArea()
   {
      // True exactly when rebuildModel was given a root channel.
      return rootChannelId != -1L;
   }
   
   private VoDCoverAdapter getVodAdapter (final ItaasChannel channel)
   {
      // Same caching as the other get...Adapter methods. The click callback keeps the channel
      // object from the first call.
      VoDCoverAdapter adapter = null;
      adapter = vodAdapters.get(channel.id);
      Breadcrumb layoutParams = createTrackingParams(channel);
      if (adapter == null)
      {
         adapter = new VoDCoverAdapter(context, viewFactory.mediumWidth, userSubscriptions, (i, position, type) -> onVodItemClicked(channel, i, position, type), layoutParams);
         vodAdapters.put(channel.id, adapter);
      }
      else adapter.tracker = layoutParams;
      return adapter;
   }
   
   private L7DCoverAdapter getL7dAdapter(final ItaasChannel channel)
   {
      // Cached per channel id, and item clicks are routed to onL7dItemClicked.
      L7DCoverAdapter adapter = null;
      adapter = l7dAdapters.get(channel.id);
      Breadcrumb layoutParams = createTrackingParams(channel);
      if (adapter == null)
      {
         adapter = new L7DCoverAdapter(context, viewFactory.mediumWidth, userSubscriptions, (i, position, type) -> onL7dItemClicked(channel, i, position, type), layoutParams);
         l7dAdapters.put(channel.id, adapter);
      }
      else adapter.tracker = layoutParams;
      return adapter;
   }

   private LiveCoverAdapter getLiveAdapter (final ItaasChannel channel)
   {
      // Cached per channel id, and schedule clicks are routed to onLiveScheduleClicked.
      LiveCoverAdapter adapter = null;
      adapter = liveAdapters.get(channel.id);
      Breadcrumb layoutParams = createTrackingParams(channel);
      if (adapter == null)
      {
         adapter = new LiveCoverAdapter(context, viewFactory.mediumWidth, (i, position, type) -> onLiveScheduleClicked(channel, i, position, type), layoutParams);
         liveAdapters.put(channel.id, adapter);
      }
      else adapter.tracker = layoutParams;
      return adapter;
   }
   
   private VodCoverAdapter getGenericAdapter(final ItaasChannel channel)
   {
      // One adapter takes three callbacks, so VOD, live and L7D items each reach their own click
      // handler.
      VodCoverAdapter adapter = null;
      adapter = genericAdapters.get(channel.id);
      Breadcrumb layoutParams = createTrackingParams(channel);
      if (adapter == null)
      {
         adapter = new VodCoverAdapter(context, viewFactory.mediumWidth, userSubscriptions,
            (i, position, type) -> onVodItemClicked(channel, i, position, type),
            (i, position, type) -> onLiveScheduleClicked(channel, i, position, type),
            (i, position, type) -> onL7dItemClicked(channel, i, position, type),
            layoutParams);
         genericAdapters.put(channel.id, adapter);
      }
      else adapter.tracker = layoutParams;
      return adapter;
   }
   
   public final void setSubscriptions (@Nullable final List<Subscription> subscriptions)
   {
      // Stores a copy and pushes it into every cached adapter and banner. Generic adapters get
      // updateSubscriptions and no notify call from here.
      userSubscriptions = subscriptions== null ? null : new ArrayList<>(subscriptions);
      
      for (int i = 0; i < contentAdapters.size(); i++)
      {
         final BannerCoverAdapter value = contentAdapters.valueAt(i);
         value.setSubscriptions(userSubscriptions);
         value.notifyDataSetChanged();
      }
      for (int i = 0; i < vodAdapters.size(); i++)
      {
         final VoDCoverAdapter value = vodAdapters.valueAt(i);
         value.setSubscriptions(userSubscriptions);
         value.notifyDataSetChanged();
      }
      for (int i = 0; i < genericAdapters.size(); i++)
      {
         final VodCoverAdapter value = genericAdapters.valueAt(i);
         value.updateSubscriptions(userSubscriptions);
      }
      for (int i = 0; i < l7dAdapters.size(); i++)
      {
         final L7DCoverAdapter value = l7dAdapters.valueAt(i);
         value.setSubscriptions(userSubscriptions);
         value.notifyDataSetChanged();
      }
      // Each banner's commercialization icon is recomputed from the link kept in its tag.
      if (bannerLayouts != null && !bannerLayouts.isEmpty())
         for (BannerCoverLayout layout : bannerLayouts)
            if (layout.getTag() instanceof ItaasLink) layout.commercializationIconView.setCommercializationInfo((ItaasLink) layout.getTag(), userSubscriptions);
   }
   
   public final ItaasChannel getChannel (final int position)
   {
      // Positions at or past the end give null, not an exception.
      return position >= channels.size() ? null : channels.get(position);
   }

   public final void setGenericItems (final ItaasChannel channel, final @Nullable List<ItaasGenericCatalogItem> items)
   {
      // Empty data removes both the generic adapter and the row, and the listener then receives
      // onEmpty.
      if (items == null || items.isEmpty())
      {
         genericAdapters.remove(channel.id);
         removeChannel(channel);
      }
      else
      {
         final VodCoverAdapter adapter = getGenericAdapter(channel);
         if (adapter != null) adapter.setItems(items);
      }
   }
   
   private void removeChannel(final @Nullable ItaasChannel channel)
   {
      if (channel == null) return;
      // Removes only the first entry equal to the channel, then notifies the listener whether or
      // not anything was removed.
      channels.remove(channel);
      notifyDataSetChanged();
      if (navigationListener != null) navigationListener.onEmpty();
   }
   
   public final void setL7dItems (final ItaasChannel channel, final @Nullable List<L7DItem> items)
   {
      // Empty data removes both the L7D adapter and the row.
      if (items == null || items.isEmpty())
      {
         l7dAdapters.remove(channel.id);
         removeChannel(channel);
      }
      else
      {
         final L7DCoverAdapter adapter = getL7dAdapter(channel);
         if (adapter != null) adapter.setItems(items);
      }
   }
   
   public final void setVodItems (final ItaasChannel channel, final @Nullable List<? extends VoDItem> items)
   {
      // Empty data removes both the VOD adapter and the row.
      if (items == null || items.isEmpty())
      {
         vodAdapters.remove(channel.id);
         removeChannel(channel);
      }
      else
      {
         final VoDCoverAdapter adapter = getVodAdapter(channel);
         if (adapter != null) adapter.setItems(items);
      }
   }
   
   ///////////////////////////////////////////////////////////////////
   //  Implementation of the ViewHolders
   ///////////////////////////////////////////////////////////////////
   class BaseViewHolder extends RecyclerView.ViewHolder
   {
      /**
       * Root of the row, and the view that CardBuilder helpers act on.
       */
      final View rootView;
      
      BaseViewHolder(final View rootView)
      {
         super(rootView);
         this.rootView = rootView;
      }
      
      /**
       * Nothing to release here. ChannelViewHolder overrides this to detach its nested list.
       */
      protected void unbind() { }
   }
   
   /**
    * Holds the recommended pager and its dot indicator.
    */
   final class RecommendedViewHolder extends BaseViewHolder
   {
      SmoothScrollViewPager viewPager;
      CirclePageIndicator viewPagerIndicator;
      
      RecommendedViewHolder(final View rootView)
      {
         super(rootView);
         viewPager = rootView.findViewById(R.id.viewpager);
         viewPagerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.view_pager_indicator);
      }
   }
   
   /**
    * A vertical spacer is full width and one large margin tall; a horizontal one is a small margin
    * wide and full height.
    */
   private void addSpacer (final LinearLayout promotionsContainer, final boolean isVertical, final String spaceTag)
   {
      View spacer = new View(context);
      spacer.setTag(spaceTag);
      if (isVertical) spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewFactory.largeMargin));
      else spacer.setLayoutParams(new LinearLayout.LayoutParams(viewFactory.smallMarginTop, ViewGroup.LayoutParams.MATCH_PARENT));
      promotionsContainer.addView(spacer);
   }
   
   /**
    * Holds the container that bindPromotions fills with banners and spacers.
    */
   final class PromotionsViewHolder extends BaseViewHolder
   {
      LinearLayout promotionsContainer;
      
      PromotionsViewHolder(final View rootView)
      {
         super(rootView);
         promotionsContainer = rootView.findViewById(R.id.promotional_container);
      }
   }
   
   /**
    * Holds the plain separator view and has no fields of its own.
    */
   final class SeparationViewHolder extends BaseViewHolder
   {
      SeparationViewHolder(final View rootView)
      {
         super(rootView);
      }
   }
   
   /**
    * Card with a nested horizontal list, used for every carousel and for the live row.
    */
   final class ChannelViewHolder extends BaseViewHolder
   {
      public RecyclerView recyclerView;
      
      ChannelViewHolder(final View rootView)
      {
         super(rootView);
         recyclerView = rootView.findViewById(R.id.recycler_view);
      }
      
      @Override
      protected final void unbind()
      {
         // Puts the card back in its content state and detaches the old adapter, so a recycled row
         // never shows the previous channel's items.
         CardBuilder.showContent(rootView);
         recyclerView.setNestedScrollingEnabled(false);
         recyclerView.setAdapter(null);
         recyclerView.invalidate();
      }
   }

   
   ///////////////////////////////////////////////////////////////////
   //  EVENTS: Items on swimlane
   ///////////////////////////////////////////////////////////////////

   private void onVodItemClicked (final ItaasChannel channel, final VoDItem item, final int position, final ContentType source)
   {
      // VOD clicks use the non-live highlight layout as ux reference, and the analytics event
      // follows the same three-way choice as getDetailType.
      Breadcrumb layoutParams = buildTrackingParams(item.getTrackID(), position, getUxReference(channel, false), channel.getTitleMenu(), source);
      if (isThematicArea()) AnalyticsTracker.trackVodContentEvent(context, channel, item, PlayerEventType.BROWSE_HOME_THEMATICAREA_DETAIL, position);
      else if(ChannelCatalog.getInstance(context).isChildOfCatchup(channel)) AnalyticsTracker.trackCatchupVodEvent(context, channel, item, PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_DETAIL, position);
      else AnalyticsTracker.trackVodContentEvent(context, channel, item, PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_DETAIL, position);
      ContentActions.showVodItem(item, layoutParams);
   }
   
   /**
    * Null gives an empty string. Section rows (id -4 or below) use the page reference,
    * personal-content extensions get an empty reference, and every other channel uses a highlight
    * layout, the live variant when generic is true.
    */
   private static String getUxReference (final ItaasChannel channel, final boolean generic)
   {
      String uxReference = "";
      if (channel != null)
      {
         if (channel.id <= -4) uxReference = ChannelReferences.getPageReference(channel);
         else if (!channel.isExtension() || channel.extensionType != ExtensionType.PERSONAL_CONTENT.value())
         {
            if (generic) uxReference = ChannelReferences.getLiveHighlightLayout(channel);
            else uxReference = ChannelReferences.getHighlightLayout(channel);
         }
      }
      return uxReference;
   }
   
   private static ContentType getTrackingSource (final ItaasChannel channel)
   {
      // Converts the channel's numeric type into the analytics content type.
      final ChannelType type = ChannelType.fromInt(channel.channelType);
      return AnalyticsHelper.toContentType(type);
   }
   
   private void onLiveScheduleClicked (final ItaasChannel channel, final LiveSchedule schedule, final int position, final ContentType source)
   {
      // The catch-up case records a position-aware event; the other two record the simple form.
      if (isThematicArea()) AnalyticsTracker.trackLiveProgramSimple(context, channel, schedule, PlayerEventType.BROWSE_HOME_THEMATICAREA_DETAIL);
      else if(ChannelCatalog.getInstance(context).isChildOfCatchup(channel)) AnalyticsTracker.trackLiveProgramEvent(context, channel, schedule,PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_DETAIL, position);
      else AnalyticsTracker.trackLiveProgramSimple(context, channel, schedule, PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_DETAIL);
      Breadcrumb layoutParams = buildTrackingParams(schedule.getTrackID(), position, getUxReference(channel, true), channel.getTitleMenu(), source);
      ContentActions.showLiveSchedule(schedule, layoutParams);
   }
   
   private void onL7dItemClicked (final ItaasChannel channel, final L7DItem item, final int position, final ContentType source)
   {
      // Event types are cast to EventType for the content-event overload, which the catch-up
      // branch does not need.
      if (isThematicArea()) AnalyticsTracker.trackL7dContentEvent(context, channel, item, (EventType) PlayerEventType.BROWSE_HOME_THEMATICAREA_DETAIL, position);
      else if(ChannelCatalog.getInstance(context).isChildOfCatchup(channel)) AnalyticsTracker.trackL7dItemEvent(context, channel, item, PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_DETAIL, position);
      else AnalyticsTracker.trackL7dContentEvent(context, channel, item, (EventType) PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_DETAIL, position);
      Breadcrumb layoutParams = buildTrackingParams(item.getTrackID(), position, getUxReference(channel, true), channel.getTitleMenu(), source);
      ContentActions.showL7DItem(item, layoutParams);
   }
   
   private PlayerEventType getSwipeReference (final ItaasChannel channel)
   {
      // Same priority as getDetailType, but it yields the swipe event types.
      return isThematicArea() ? PlayerEventType.BROWSE_HOME_THEMATICAREA_SWIPE
         : (ChannelCatalog.getInstance(context).isChildOfCatchup(channel)) ? PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_SWIPE : PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_SWIPE;
   }
   
   private Breadcrumb buildTrackingParams (final String trackId, final int position, final String uxRef, final String channelTitle, final ContentType source)
   {
      // Copies the base breadcrumb and fills in the item's track id, position, ux reference,
      // section title and content source.
      Breadcrumb layoutParams = trackingParams.copy();
      layoutParams.withSectionName(channelTitle);
      layoutParams.contentType = source;
      layoutParams.trackId = trackId;
      layoutParams.uxReference = uxRef;
      layoutParams.withPosition(position);
      return layoutParams;
   }
   
   private Breadcrumb createTrackingParams(ItaasChannel channel)
   {
      // Row-level breadcrumb holding the channel's menu title and its content type only.
      Breadcrumb layoutParams = trackingParams.copy();
      layoutParams.withSectionName(channel.getTitleMenu());
      layoutParams.contentType = getTrackingSource(channel);
      return layoutParams;
   }
   
   ///////////////////////////////////////////////////////////////////
   //   Extension logic for GVP
   ///////////////////////////////////////////////////////////////////
    /*  Stores each extension under its parent channel id in a LongSparseArray,
     *  sorts them by content order and calls addExtensionsToParents, which inserts
     *  the extensions next to their parent channels.
     *
     *  Does nothing when extensions are already stored.
    */
   public final void setExtensions (final @Nullable List<ItaasChannel> channels)
   {
      // Extensions are only loaded once
      if (extensionsByParent != null && extensionsByParent.size() > 0) return;
      
      // Stores the extensions in the received array
      if (channels == null || channels.isEmpty()) extensionsByParent = null;
      else
      {
         // Puts the channels to the map
         extensionsByParent = new LongSparseArray<>();
         // Groups extensions by parent channel id, keeping arrival order until the sort below.
         for (final ItaasChannel ch : channels)
         {
            // Recommendation page extensions are skipped unless enabled in the configuration
            if(ch.getExtensionType() == ExtensionType.RECOMM_PAGE && !GvpConfigManager.INSTANCE.isRecommendationEnabled())
               continue;

            final long id = ch.getParentChannelId();
            List<ItaasChannel> list = extensionsByParent.get(id);
            if (list == null) list = new ArrayList<>();
            list.add(ch);
            extensionsByParent.put(id, list);
         }
         
         // Sort and puts
         final Comparator<ItaasChannel> sort = HomeChannelAdapter::compareContentOrder;
         // Sorts each parent's extensions by ascending content order.
         for (int i = 0; i < extensionsByParent.size(); i++) Collections.sort(extensionsByParent.valueAt(i), sort);
         
         // Relates the extensions with the channels
         addExtensionsToParents();
      }
   }
   
   private static int compareContentOrder (final ItaasChannel a, final ItaasChannel b)
   {
      // Orders by content order: 3 against 5 gives -2, so the first channel comes first.
      return a.getContentOrder() - b.getContentOrder();
   }
   
   /**
    * Called after each rebuild and on the first extensions load, so extensions reach the list
    * whichever of the two arrives first.
    */
   public final void addExtensionsToParents ()
   {
      // Not ready yet
      if (extensionsByParent == null || extensionsByParent.size() == 0) return;
      if (channels.isEmpty()) return;
      
      for (int i = 0; i < extensionsByParent.size(); i++)
      {
         final long id = extensionsByParent.keyAt(i);
         final List<ItaasChannel> thisExtensions = extensionsByParent.valueAt(i);
         
         // Walks a copy because insertion shifts the real list. Only the first row with the parent
         // id gets the extensions, since the loop breaks after it.
         final List<ItaasChannel> snapshot = new ArrayList<>(channels);
         for (int position = 0; position < snapshot.size(); position++)
         {
            final ItaasChannel current = snapshot.get(position);
            if (current.id != id) continue;

            // TOP inserts before the parent; BOTTOM and NONE insert after it. With [root, -2, A,
            // -3, root] and [E1, E2] under A at BOTTOM, the result is [root, -2, A, E1, E2, -3,
            // root].
            AnchorExtensionPositionType type = AnchorExtensionPositionType.fromString(current.anchorExtensionPosition);
            switch (type)
            {
               case BOTTOM:
               case NONE:
                  channels.addAll(position + 1, thisExtensions);
                  break;
                  case TOP:
                     channels.addAll(position, thisExtensions);
                     break;
            }
            break;
         }
      }
      
      // Capping runs after insertion, so extensions use up carousel slots.
      limitCarouselNumber();
      notifyDataSetChanged();
   }
   
   ///////////////////////////////////////////////////////////////////
   //   Sections
   ///////////////////////////////////////////////////////////////////
   public final void addSections(final ItaasChannel channel, final List<ItaasSection> sections)
   {
      // Remove the channel on this carousel if it has no sections
      if (sections == null || sections.isEmpty())
      {
         removeChannel(channel);
         return;
      }
      
      // Looks where to place the new fake channels
      final int position = channels.indexOf(channel);
      // A channel no longer in the model is ignored, and its sections are dropped.
      if (position == -1) return;
      
      // Creates a fake channel for each section in the list
      long fakeChannelId;
      // The first section id is -4. Later ids continue below the smallest stored key, and neither
      // this method nor clearModel resets them.
      if (sectionsById == null || sectionsById.size() == 0)
      {
         sectionsById = new LongSparseArray<>();
         fakeChannelId = -4L;
      }
      else fakeChannelId = sectionsById.keyAt(0) - 1;

      // Fake rows go in at the parent's position in section order, pushing the parent down, and
      // the parent is then removed. A parent at 3 with two sections gives -4 at 3 and -5 at 4.
      int addedRows = 0;

      for(ItaasSection section: sections)
      {
         // Sections without items are skipped and use up no id.
         if(section.list != null && !section.list.isEmpty())
         {
            // Creates a new fake channel for the section
            ItaasChannel fakeChannel = new ItaasChannel();
            fakeChannel.id = fakeChannelId;
            fakeChannel.title = section.sectionTitle;
            // Apart from id and title, only the parent's page reference is copied onto the fake
            // row.
            fakeChannel.uxReferencePage = channel.uxReferencePage;
            
            // Adds it to the channel tray
            channels.add(position + addedRows++, fakeChannel);

            // Adds the sections on the sorted array
            sectionsById.put(fakeChannelId, section.list);
            
            // Increases the loop counters
            fakeChannelId --;
         }
      }
      
      // Removes the channel from the carousel
      removeChannel(channel);
   }
}
