/*
 * Builds the action buttons for a content detail screen, such as play, rent, subscribe, list or
 * follow tags, trailer and share, and binds each one to a RecyclerView row. A caller passes
 * content to setCatalogItem or setEpisodeContent. These store the item, its rights and tags, then
 * attach callbacks to a purchase flow; each callback calls setButtons with one leading action or
 * none and reports the outcome to the SubscriptionCallback. setButtons rebuilds the whole items
 * list, adds the tag, trailer and share entries, refreshes the RecyclerView and reports the new
 * count to the UpdateListener. getItemViewType and onCreateViewHolder pick a layout for each
 * action, and onBindViewHolder wires each button's clicks to the ProductCallback, with play labels
 * and trailer visibility depending on the send-to-TV pairing state.
 */
package com.melvero.mca.go.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.amazon.AmazonDelegate;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.layouts.DoubleButtonLayout;
import com.melvero.mca.go.data.download2.DownloadItemInfo;
import com.melvero.mca.go.data.download2.DownloadStateUtilsKt;
import com.melvero.mca.go.data.download2.EpisodeItem;
import com.melvero.mca.go.h.listeners.ProductCallback;
import com.melvero.mca.go.h.listeners.SubscriptionCallback;
import com.melvero.mca.go.h.listeners.UpdateListener;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.go.h.purchase.EpisodePurchaseFlow;
import com.melvero.mca.go.h.purchase.MovieAvailabilityChecker;
import com.melvero.mca.go.h.purchase.PurchaseFlow;
import com.melvero.mca.go.subscription.PlaybackLifecycle;
import com.melvero.mca.go.subscription.SubscriptionListView;
import com.melvero.mca.go.subscription.SubscriptionsView;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.movietags.MovieTagFilter;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.go.utils.ViewUtils;
import com.melvero.mca.go.utils.catalog.CatalogUtils;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.MovieTag;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;

/**
 * Click handlers created in onBindViewHolder read the adapter's fields when the click happens, not
 * when the row is bound. A later setter call therefore changes what an already bound button sends.
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = "r";
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder. BUTTON is
     * the fallback for every action that has no layout of its own.
     */
    private static final int BUTTON = 0;
    private static final int SPINNER = 1;
    private static final int TVOD = 2;
    private static final int SUBSCRIPTION = 3;
    private static final int BUTTONPLAY = 4;
    
    /**
     * Ordered actions, one row each. It is null until the first setButtons call; after that it
     * always ends with SHARE and so is never empty. setButtons replaces the whole list instead of
     * editing it.
     */
    public List<ButtonAction> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Receives the purchase-flow outcomes and the rights and playability reports from setButtons
     * and the availability checks.
     */
    final SubscriptionCallback dataListener;
    /**
     * Receives every user action from the bound buttons and the price spinner.
     */
    final ProductCallback clickListener;
    
    /**
     * Copy of the prices from showPricing. The RENT row for movies reads only its first entry, and
     * the spinner adapter reads all of them.
     */
    ArrayList<PricingModel> pricingModels;
    /**
     * Last list from a subscriptions callback. It is shown in the SUBSCRIPTION label and handed
     * over unchanged when that button is clicked.
     */
    List<ItaasSubscription> itaasSubscriptions;
    /**
     * Replaced only when a setter gets a non-null list, so an earlier list survives a later null.
     * While it is non-null, setButtons adds one tag button.
     */
    public ArrayList<MovieTag> movieTags;
    List<UserRight> userRights;
    public UpdateListener updateListener;
    
    private final boolean isTablet;
    /**
     * Set from CatalogUtils.isItaasDownloadable. It routes PLAY_VOD to the double play/download
     * row and lets setPlayInfo take effect.
     */
    private boolean isPlayable;
    /**
     * Holds the dimension resource id itself, not a pixel size. It is passed unchanged to
     * ViewUtils.setRightTopMargin and DoubleButtonLayout.setMargin.
     */
    private final int buttonPadding;
    /**
     * Last row bound for the SUBSCRIPTION action, overwritten on each such bind.
     */
    private ButtonLayout subscribeButton;

    ItaasVodCatalogItem catalogItem;
    /**
     * Public and assigned from outside. It supplies trailers when the content is not a movie; when
     * it is null, non-movie content gets no trailer button.
     */
    public ItaasSeason season;
    EpisodeItem episode;

    /**
     * Download state for the playable item. It drives the second half of the double play row and
     * is replaced by setPlayInfo.
     */
    DownloadItemInfo playInfo;
    
    /**
     * Exposes the spinner from the most recent spinner bind.
     */
    public Spinner spinner;

    /**
     * Koin lazy injections; each instance is resolved on the first getValue call.
     */
    Lazy<Send2TVPlay> send2TVPlay = org.koin.java.KoinJavaComponent.inject(Send2TVPlay.class);
    Lazy<Send2TVPairing> send2TVPairing = org.koin.java.KoinJavaComponent.inject(Send2TVPairing.class);
    
    /**
     * Passed unchanged to whichever purchase flow the setters create.
     */
    private List<? extends Subscription> subscriptions;

    /**
     * Every price selection, from the single RENT button or from the spinner, is reported with
     * this billing payment type.
     */
    final static PaymentType paymentType = PaymentType.BILLING;

    /**
     * The tablet flag is read once here, so margins follow the device class at construction time.
     */
    public DetailAdapter(Context context, ProductCallback clickListener, SubscriptionCallback dataListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.dataListener = dataListener;
        this.inflater = LayoutInflater.from(context);
        this.buttonPadding = R.dimen.padding_button_detail;
        isTablet = DeviceUtils.isTablet(this.context);
    }
    
    /**
     * SubscriptionViewHolder and TvodViewHolder differ from ButtonViewHolder only by the layout
     * inflated. Both extend it, so onBindViewHolder binds them in its ButtonViewHolder branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == SPINNER) {            
            View v = inflater.inflate(R.layout.item_detail_spinner, null, false);
            return new SpinnerViewHolder(v);
        } else if (viewType == TVOD) {            
            View v = inflater.inflate(R.layout.item_detail_tvod_button, null, false);
            return new TvodViewHolder(v);
        } else if (viewType == SUBSCRIPTION) {            
            View v = inflater.inflate(R.layout.item_detail_subscription_button, null, false);
            return new SubscriptionViewHolder(v);
        } else if (viewType == BUTTONPLAY) {
            View v = inflater.inflate(R.layout.item_detail_play_button, null, false);
            return new DoubleButtonViewHolder(v);    
        } 
        View v = inflater.inflate(R.layout.item_detail_button, null, false);
        return new ButtonViewHolder(v);
    }
    
    /**
     * Looks up the action for the position and sets the row's label, icon and click handler. For
     * example, RENT with one movie price shows that formatted price and sends the model to
     * onPriceSelected.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String text;
        if (holder instanceof ButtonViewHolder) {
            final ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
            ButtonAction buttonAction = items.get(position);
            switch (buttonAction) {
                case RENT:
                    // Non-movie content rents the current episode, so episode must be set by the
                    // time the button is clicked.
                    if (!isMovie()) {
                        buttonViewHolder.button.setTextAndImageResource(R.string.rent, R.drawable.ic_detail_rent);
                        buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickListener.onBuyEpisode(episode.item);
                            }
                        });
                    } else {
                        // Movies get RENT only when showPricing received one price or fewer, since
                        // more prices select the spinner. Index 0 is therefore the single price.
                        final PricingModel model = pricingModels.get(0);
                        String price = PriceFormatter.describePrice(context, model);
                        buttonViewHolder.button.setTextAndImageResource(price, R.drawable.ic_detail_rent);
                        buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {                       
                                clickListener.onPriceSelected(model, paymentType);
                                // The add-to-cart analytics event carries the catalog item and
                                // exactly the chosen model.
                                Analytics.getInstance().track(new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_ADD_TO_CART)
                                        .setContent(catalogItem, Arrays.<PriceItem>asList(model)).build());
                            }
                        });
                    }
                    break;
                case EXTERNAL_CATCHUP:
                    buttonViewHolder.button.setTextAndImageResource(R.string.external_catchup, R.drawable.ic_external_catchup);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onBuyVod(catalogItem);
                        }
                    });
                    break;
                case SUBSCRIPTION:
                    // The reference is kept so the latest subscription row can be reached after
                    // binding.
                    subscribeButton = buttonViewHolder.button;
                    // With exactly one subscription, its title is formatted into subscribe_to;
                    // with several, the generic subscribe label is used. A null or empty list
                    // leaves the text set by the layout.
                    if (itaasSubscriptions != null && !itaasSubscriptions.isEmpty()) {
                        if (itaasSubscriptions.size() == 1) {
                            String subscriptionTitle = itaasSubscriptions.get(0).title;
                            String subTitle = StringUtils2.format(context.getString(R.string.subscribe_to), subscriptionTitle);
                            subscribeButton.setTextAndImageResource(subTitle, 0);
                        } else {
                            subscribeButton.setTextAndImageResource(R.string.subscribe, 0);
                        }
                    }
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The whole list is forwarded on click, whatever its size.
                            clickListener.onSubscriptionsLoaded(itaasSubscriptions);
                        }
                    });
                    break;
                case AMAZON:
                    buttonViewHolder.button.setText(R.string.amazon_button);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onSubscribeVod(catalogItem);
                        }
                    });
                    break;
                case ADD_TO_MY_LIST:
                    buttonViewHolder.button.setText(R.string.add_to_my_list);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button stays disabled until the row is bound again. That happens
                            // after setButtons refreshes the list, because each bind ends with
                            // setEnabled(true).
                            buttonViewHolder.button.setEnabled(false);
                            clickListener.onTagSelected(TagType.FAVORITE, catalogItem);
                        }
                    });
                    break;
                case REMOVE_FROM_MY_LIST:
                    buttonViewHolder.button.setText(R.string.remove_from_my_list);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buttonViewHolder.button.setEnabled(false);
                            clickListener.onTagRented(TagType.FAVORITE, catalogItem);
                        }
                    });
                    break;
                case FOLLOW:
                    buttonViewHolder.button.setText(R.string.follow);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buttonViewHolder.button.setEnabled(false);
                            clickListener.onTagSelected(TagType.FOLLOW, catalogItem);
                        }
                    });
                    break;
                case UNFOLLOW:
                    buttonViewHolder.button.setText(R.string.unfollow);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buttonViewHolder.button.setEnabled(false);
                            clickListener.onTagRented(TagType.FOLLOW, catalogItem);
                        }
                    });
                    break;
                case PLAY_VOD:
                    text = context.getString(R.string.play_vod);
                    // When a TV is paired, the label names casting. Series with a known episode
                    // get season and episode numbers; anything else gets the generic cast label.
                    if (send2TVPairing.getValue().isConnected()) {
                        if (!isMovie()) {
                            if (episode != null) {
                                // For season 2, episode 5, the format receives "2" and "5" as its
                                // two arguments.
                                text = context.getString(R.string.play_episode_in_cc, String.valueOf(episode.item.seasonNumber), String.valueOf(episode.item.episodeNumber));
                            } else {
                                text = context.getString(R.string.play_vod_in_cc);
                            }
                        } else {
                            text = context.getString(R.string.play_vod_in_cc);
                        }
                    } else {
                        // When no TV is paired, movies keep play_vod. Series show the episode
                        // numbers, or play_vod if no episode is set.
                        if (!isMovie()) {
                            if (episode != null) {
                                text = context.getString(R.string.play_episode, String.valueOf(episode.item.seasonNumber), String.valueOf(episode.item.episodeNumber));
                            } else {
                                text = context.getString(R.string.play_vod);
                            }
                        }
                    }
                    buttonViewHolder.button.setTextAndImageResource(text, R.drawable.ic_detail_play);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContentItem contentItem;
                            // Movies play the catalog item and anything else plays the episode, so
                            // episode must be non-null for non-movies when clicked.
                            if (isMovie()) {
                                contentItem = ContentItem.create(catalogItem, userRights);
                            } else {
                                contentItem = ContentItem.create(episode.item, userRights);
                            }
                            clickListener.onSubscribeItem(contentItem);
                        }
                    });
                    break;
                case PLAY_TRAILER:
                    buttonViewHolder.button.setText(R.string.play_trailer);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The trailer source is the catalog item for movies and the season
                            // otherwise. If neither applies, the click does nothing.
                            ContentItem contentItem = null;
                            if (isMovie()) {
                                contentItem = ContentItem.create(catalogItem, userRights);
                            } else if (season != null) {
                                contentItem = ContentItem.create(season, null);
                            }
                            if (contentItem != null) {
                                clickListener.onCancelItem(contentItem);
                            }
                        }
                    });
                    break;
                case SHARE:
                    buttonViewHolder.button.setTextAndImageResource(R.string.share, R.drawable.ic_share_white_24dp);
                    buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Share forwards the catalog item through onRentVod.
                            clickListener.onRentVod(catalogItem);
                        }
                    });
                    break;
            }
            
            final ButtonAction action = buttonAction;
            // A row is styled as primary only when it is first and its action counts as primary. A
            // tag or SHARE row in first place stays secondary.
            buttonViewHolder.button.setPrimaryButton(position == 0 && ButtonAction.Companion.isPrimaryAction(action));
            // Re-enables buttons that a tag click disabled earlier.
            buttonViewHolder.button.setEnabled(true);
            
            if (isTablet) {
                ViewUtils.setRightTopMargin(buttonViewHolder.button, buttonPadding);
            }
        } else if (holder instanceof DoubleButtonViewHolder) {
            DoubleButtonViewHolder doubleButtonViewHolder = (DoubleButtonViewHolder) holder;
            if (isMovie() || episode == null) {
                // Movies, and series without a selected episode, show the plain play label.
                text = context.getString(R.string.play_vod);
            } else {
                text = context.getString(R.string.play_episode, String.valueOf(episode.item.seasonNumber), String.valueOf(episode.item.episodeNumber));
            }
            doubleButtonViewHolder.doubleButton.setTextAndImageResource(text, R.drawable.ic_detail_play);
            doubleButtonViewHolder.doubleButton.setMainClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContentItem contentItem;
                    if (isMovie()) {
                        contentItem = ContentItem.create(catalogItem, userRights);
                    } else {
                        contentItem = ContentItem.create(episode.item, userRights);
                    }
                    clickListener.onSubscribeItem(contentItem);
                }
            });
            // The layout renders the current download state. playInfo may be null here.
            doubleButtonViewHolder.doubleButton.bindContent(playInfo);
            // The second click depends on download state. An existing, non-cancelled download
            // calls onBuy unless it is still queued; a missing or cancelled one calls onRent.
            if (playInfo != null && !DownloadStateUtilsKt.isCancelled(playInfo.state)) {
                doubleButtonViewHolder.doubleButton.setSecondClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentItem contentItem;
                        if (isMovie()) {
                            contentItem = ContentItem.create(catalogItem, userRights);
                            // Only movies attach the download info to the content item; episodes
                            // are sent without it.
                            contentItem.setDownloadInfo(playInfo);
                        } else {
                            contentItem = ContentItem.create(episode.item, userRights);
                        }
                        // A queued download ignores the second click entirely.
                        if (!DownloadStateUtilsKt.isQueued(playInfo.state)) {
                            clickListener.onBuy(contentItem);
                        }
                    }
                });
            } else {
                doubleButtonViewHolder.doubleButton.setSecondClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentItem contentItem;
                        if (isMovie()) {
                            contentItem = ContentItem.create(catalogItem, userRights);
                            contentItem.setDownloadInfo(playInfo);
                        } else {
                            contentItem = ContentItem.create(episode.item, userRights);
                        }
                        clickListener.onRent(contentItem);
                    }
                });
            }
            // The double row is primary whenever it is first, with no extra action check.
            doubleButtonViewHolder.doubleButton.setPrimaryButton(position == 0);
            doubleButtonViewHolder.doubleButton.setEnabled(true);
            // The same resource id as buttonPadding is applied on every device, not only on
            // tablets.
            doubleButtonViewHolder.doubleButton.setMargin(buttonPadding);
        } else if (holder instanceof SpinnerViewHolder) {
            final SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder) holder;
            // A new price adapter is built on each bind from the current pricingModels, so the
            // list reflects the latest showPricing.
            final SpinnerPriceAdapter adapter = new SpinnerPriceAdapter(context, pricingModels);
            spinner = spinnerViewHolder.spinner;
            spinnerViewHolder.spinner.setAdapter(adapter);
            // Selecting entry 0 without animation resets the spinner. Because the listener below
            // ignores position 0, this reset never reports a price.
            spinnerViewHolder.spinner.setSelection(0, false);
            spinnerViewHolder.spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Logs the purchase-start event with all prices when the finger lifts.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Analytics.getInstance().track(new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_INIT)
                                .setContent(catalogItem, pricingModels).build());
                    }
                    // Returning false leaves the touch unconsumed, so the spinner still opens its
                    // dropdown.
                    return false;
                }
            });
            spinnerViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 never counts as a price choice, so a price is reported only when
                    // the user picks a later entry.
                    if (position == 0) {
                        return;
                    }
                    // Records the choice in the adapter before the price item is read and
                    // reported.
                    adapter.selectedPosition = position;    
                    final PriceItem item = adapter.getPriceItem(position);
                    clickListener.onPriceSelected(item, paymentType);
                    Analytics.getInstance().track(new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_ADD_TO_CART)
                            .setContent(catalogItem, Arrays.asList(item)).build());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if (isTablet) {
                ViewUtils.setRightTopMargin(spinnerViewHolder.spinner, buttonPadding);
            }
        }
    }

    /**
     * PLAY_VOD gets the double row only when isPlayable; otherwise it falls back to BUTTON, like
     * every action not listed here. For example, RENT_SPINNER maps to SPINNER and SHARE maps to
     * BUTTON.
     */
    @Override
    public int getItemViewType(int position) {
        ButtonAction buttonAction = items.get(position);
        if (buttonAction == ButtonAction.PLAY_VOD && isPlayable) {
            return BUTTONPLAY;
        } else if (buttonAction == ButtonAction.RENT_SPINNER) {
            return SPINNER;
        } else if (buttonAction == ButtonAction.RENT) {
            return TVOD;
        } else if (buttonAction == ButtonAction.SUBSCRIPTION) {
            return SUBSCRIPTION;
        } else {
            return BUTTON;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the first setButtons call creates the list.
        return items != null ? items.size() : 0;
    }

    /**
     * Does nothing unless both catalogItem and userRights are non-null. The listener should be
     * non-null, because every setButtons call reports the count to it.
     */
    public final void setCatalogItem(ItaasVodCatalogItem catalogItem, List<UserRight> userRights, List<? extends Subscription> subscriptions, List<MovieTag> movieTags,
                               final UpdateListener listener, DownloadItemInfo downloadItemInfo) {
        
        if (catalogItem != null && userRights != null) {
            this.catalogItem = catalogItem;    
            // Rights and tags are copied, so later changes to the caller's lists do not reach the
            // adapter.
            this.userRights = new ArrayList<>(userRights);
            if (movieTags != null) {
                this.movieTags = new ArrayList<>(movieTags);
            }
            updateListener = listener;            
            this.subscriptions = subscriptions;
            // Playability is decided here, before any button is built, because getItemViewType
            // reads it.
            isPlayable = CatalogUtils.INSTANCE.isItaasDownloadable(catalogItem);
            playInfo = downloadItemInfo;
            // The callback that the flow invokes picks the leading button and the dataListener
            // event for this content.
            PurchaseFlow purchaseFlow = new PurchaseFlow(context, this.catalogItem, this.userRights, this.subscriptions);
            purchaseFlow.start(new SubscriptionsView() {
                @Override
                public void showLoading() {
                    // Builds a content item from the current fields and runs the availability
                    // check. Its lifecycle callbacks then set the buttons.
                    final ContentItem contentItem = ContentItem.create(DetailAdapter.this.catalogItem, DetailAdapter.this.userRights);
                    new MovieAvailabilityChecker(contentItem).check(new PlaybackLifecycle() {
                        @Override
                        public void onStart() {
                            // Both onStart and onStop leave only the secondary rows; onStop also
                            // reports a purchase success.
                            setButtons(null);
                        }

                        @Override
                        public void onStop() {
                            setButtons(null);
                            dataListener.onPurchaseSuccess();
                        }

                        @Override
                        public void reset() {
                            // Support for the device type is computed before the pairing check, so
                            // it is reported in both branches.
                            boolean isSupported = contentItem.isSupportedBy(send2TVPlay.getValue().getDeviceType());
                            if (!send2TVPairing.getValue().isConnected()) {
                                setButtons(ButtonAction.PLAY_VOD);
                                // Without a paired TV, play is always offered. The rights report
                                // sends false for projection and playing, and the last false marks
                                // main content rather than a trailer.
                                dataListener.onItemRights(contentItem, isSupported, false, false, false);
                            } else {
                                // This branch only runs when a TV is connected, so
                                // canProjectOnScreen is always true here and the test reduces to
                                // isPlaying or not supported. For example, supported and not
                                // playing gives PLAY_VOD and onItemRights(item, true, true, false,
                                // false).
                                boolean canProjectOnScreen = send2TVPairing.getValue().isConnected();
                                boolean isPlaying = send2TVPlay.getValue().isPlayingNow(contentItem.getContent(), MediaType.MOVIE);
                                /* Play se habilita solo si:
                                 * 1) el contenido no se está reproduciendo, y
                                 * 2) no hay dispositivo conectado o el contenido es compatible con su tipo de dispositivo */
                                if (isPlaying || (canProjectOnScreen && !isSupported)) {
                                    setButtons(null);
                                } else {
                                    setButtons(ButtonAction.PLAY_VOD);
                                }
                                dataListener.onItemRights(contentItem, isSupported, canProjectOnScreen, isPlaying, false);
                            }
                        }
                    });
                    // Reported right after the check is started, whatever result the check later
                    // gives.
                    dataListener.onPurchaseCancel();
                }

                @Override
                public void hideLoading() {
                    // This callback shows only the external catch-up action and reports a purchase
                    // error.
                    setButtons(ButtonAction.EXTERNAL_CATCHUP);
                    dataListener.onPurchaseError();
                }

                @Override
                public void showError() {
                    // No leading action; the listener is told a login is required.
                    setButtons(null);
                    dataListener.onLoginRequired();
                }

                @Override
                public void showEmpty() {
                    // No leading action; the listener is told the purchase has started.
                    setButtons(null);
                    dataListener.onPurchaseStart();
                }

                @Override
                public void showPricing(List<PricingModel> pricingModelList) {
                    // The list is copied before the size test. For example, three prices give
                    // RENT_SPINNER, while one gives RENT.
                    pricingModels = new ArrayList<>(pricingModelList);

                    if (pricingModels.size() > 1) {
                        setButtons(ButtonAction.RENT_SPINNER);
                    } else {
                        setButtons(ButtonAction.RENT);
                    }
                    // The listener receives the list as the flow passed it, not the adapter's
                    // copy.
                    dataListener.onPricing(pricingModelList);
                }

                @Override
                public void showSubscriptions(List<ItaasSubscription> subscriptionList) {
                    // The list is stored even when null, so a later SUBSCRIPTION bind or click
                    // sees the same value.
                    itaasSubscriptions = subscriptionList;
                    if (itaasSubscriptions != null && !itaasSubscriptions.isEmpty()) {
                        setButtons(ButtonAction.SUBSCRIPTION);
                    } else {
                        setButtons(null);
                    }
                    dataListener.onSubscriptions(itaasSubscriptions);
                }
            });
        }
    }

    /**
     * Does nothing unless the episode, the rights and the catalog item are all non-null.
     * Playability and the played content come from episode.item, while the catalog item still
     * decides isMovie and the tags.
     */
    public final void setEpisodeContent(ItaasVodCatalogItem catalogItem, EpisodeItem episodeItem, List<UserRight> userRights, List<? extends Subscription> subscriptions, 
                                   List<MovieTag> movieTags, final UpdateListener listener, DownloadItemInfo downloadItemInfo) {
        if (episodeItem != null && userRights != null && catalogItem != null) {
            this.catalogItem = catalogItem;
            episode = episodeItem;
            this.userRights = new ArrayList<>(userRights);
            if (movieTags != null) {
                this.movieTags = new ArrayList<>(movieTags);
            }
            updateListener = listener;            
            this.subscriptions = subscriptions;
            isPlayable = CatalogUtils.INSTANCE.isItaasDownloadable(episode.item);
            playInfo = downloadItemInfo;
            
            // Built once with the rights as they are at this call, then captured by every callback
            // below.
            final ContentItem contentItem = ContentItem.create(episode.item, this.userRights);
            EpisodePurchaseFlow purchaseFlow = new EpisodePurchaseFlow(context, episode.item, this.catalogItem, this.userRights, this.subscriptions);
            
            // Registers the callbacks through which this episode flow reports its result; each one
            // rebuilds the buttons.
            purchaseFlow.setListener(new SubscriptionListView() {
                @Override
                public void showEmptyState() {
                    // Uses the same availability logic as the movie path, but for the episode's
                    // content item.
                    new MovieAvailabilityChecker(contentItem).check(new PlaybackLifecycle() {
                        @Override
                        public void onStart() {
                            setButtons(null);
                        }

                        @Override
                        public void onStop() {
                            setButtons(null);
                            dataListener.onPurchaseSuccess();
                        }

                        @Override
                        public void reset() {
                            boolean isSupported = contentItem.isSupportedBy(send2TVPlay.getValue().getDeviceType());
                            if (!send2TVPairing.getValue().isConnected()) {
                                setButtons(ButtonAction.PLAY_VOD);
                                dataListener.onItemRights(contentItem, isSupported, false, false, false);
                            } else {
                                boolean canProjectOnScreen = send2TVPairing.getValue().isConnected();
                                boolean isPlaying = send2TVPlay.getValue().isPlayingNow(contentItem.getContent(), MediaType.MOVIE);
                                /* Play se habilita solo si:
                                 * 1) el contenido no se está reproduciendo, y
                                 * 2) no hay dispositivo conectado o el contenido es compatible con su tipo de dispositivo */
                                if (isPlaying || (canProjectOnScreen && !isSupported)) {
                                    setButtons(null);
                                } else {
                                    setButtons(ButtonAction.PLAY_VOD);
                                }
                                dataListener.onItemRights(contentItem, isSupported, canProjectOnScreen, isPlaying, false);
                            }
                        }
                    });               
                    dataListener.onPurchaseCancel();
                }

                @Override
                public void showSubscriptionList(List<ItaasSubscription> subscriptionList) {
                    // Same handling as showSubscriptions in the movie path.
                    itaasSubscriptions = subscriptionList;
                    if (itaasSubscriptions != null && !itaasSubscriptions.isEmpty()) {
                        setButtons(ButtonAction.SUBSCRIPTION);
                    } else {
                        setButtons(null);
                    }
                    dataListener.onSubscriptions(itaasSubscriptions);
                }

                @Override
                public void hideSubscriptions() {
                    // Offers RENT with a null pricing report. For non-movie content the RENT row
                    // calls onBuyEpisode, so no price list is needed.
                    setButtons(ButtonAction.RENT);
                    dataListener.onPricing(null);
                }

                @Override
                public void showSuccess() {
                    // No leading action; the listener is told a login is required.
                    setButtons(null);
                    dataListener.onLoginRequired();
                }

                @Override
                public void showRetry() {
                    // No leading action; the listener is told the purchase failed.
                    setButtons(null);
                    dataListener.onPurchaseError();
                }
            });
            
        }
    }

    /**
     * Ignored unless the current content is playable. Otherwise the new download state is stored
     * and only the first row is refreshed, and only when that row is PLAY_VOD.
     */
    public final void setPlayInfo(DownloadItemInfo downloadItemInfo) {
        if (!isPlayable) {
            return;
        }
        playInfo = downloadItemInfo;
        // items is never empty once setButtons has run, because SHARE is always added.
        ButtonAction buttonAction = items != null ? items.get(0) : null;
        if (buttonAction != null && buttonAction == ButtonAction.PLAY_VOD) {
            notifyItemChanged(0);
        }
    }
    
    /**
     * Rebuilds the rows in a fixed order: the given action, AMAZON, the tag button, PLAY_TRAILER
     * and SHARE. For example, a SUBSCRIPTION on content that counts as Amazon content, with tags
     * and an available trailer, gives five rows, and null with no tags or trailer gives just
     * SHARE.
     */
    public final void setButtons(ButtonAction button) {
        items = new ArrayList<>();
        if (button != null) {
            items.add(button);
        }
        // AMAZON only follows a SUBSCRIPTION lead, and only when AmazonDelegate marks the catalog
        // item as Amazon content.
        if (items.contains(ButtonAction.SUBSCRIPTION)) {
            if (AmazonDelegate.INSTANCE.isAmazonContent(catalogItem)) {
                items.add(ButtonAction.AMAZON);
            }
        }
        // Reads catalogItem.id, so catalogItem must be set before tags exist. Both setters
        // guarantee this by storing the item before any flow callback runs.
        if (movieTags != null) {
            ButtonAction tagsItem = resolveTagButton(MovieTagFilter.INSTANCE.tagsForMovie(catalogItem.id, movieTags));
            items.add(tagsItem);
        }
        ContentItem item = null;
        // Trailers come from the movie itself or from the season; episodes without a season get no
        // trailer row.
        if (isMovie()) {
            item = ContentItem.create(catalogItem, this.userRights);
        } else if (season != null) {
            item = ContentItem.create(season, null);
        }

        if (item != null) {
            List<Media> trailers = item.getMedia(MediaType.TRAILER);
            if (trailers != null && !trailers.isEmpty()) {
                boolean isSupported = item.isSupportedBy(send2TVPlay.getValue().getDeviceType());
                // Without a paired TV, the trailer row is added whenever trailers exist.
                if (!send2TVPairing.getValue().isConnected()) {
                    items.add(ButtonAction.PLAY_TRAILER);
                    dataListener.onItemRights(item, isSupported, false, false, true);
                } else {
                    boolean canProjectOnScreen = send2TVPairing.getValue().isConnected();
                    boolean isPlaying = send2TVPlay.getValue().isPlayingNow(item.getContent(), MediaType.TRAILER);
                    // When a TV is connected, the trailer row is skipped if the trailer is already
                    // playing or the device type cannot play it. The rights report is sent either
                    // way.
                    if (isPlaying || (canProjectOnScreen && !isSupported)) {
                    } else {
                        items.add(ButtonAction.PLAY_TRAILER);
                    }
                    // The last argument true marks this report as being about the trailer.
                    dataListener.onItemRights(item, isSupported, canProjectOnScreen, isPlaying, true);
                }
            }
        }
        
        // SHARE is added unconditionally, which keeps the list non-empty for setPlayInfo.
        items.add(ButtonAction.SHARE);
        notifyDataSetChanged();
        // Reports the row count, for example 1 when only SHARE is present.
        updateListener.onUpdate(items.size());
    }

    /**
     * Returns false when no catalog item is set, so before setup every check treats the content as
     * a non-movie.
     */
    final boolean isMovie() {
        return catalogItem != null && catalogItem.getMovieType() == MovieType.MOVIE;
    }

    /**
     * Movies choose between adding and removing from the list based on the first FAVORITE tag;
     * other content chooses between follow and unfollow based on the first FOLLOW tag. For
     * example, a movie whose FAVORITE tag has value true gets REMOVE_FROM_MY_LIST, and a series
     * with no tags gets FOLLOW.
     */
    private ButtonAction resolveTagButton(List<MovieTag> tags) {
        ButtonAction action = ButtonAction.ADD_TO_MY_LIST;
        if (isMovie()) {
            action = ButtonAction.ADD_TO_MY_LIST;
            if (tags != null && !tags.isEmpty()) {
                for (MovieTag tag : tags) {
                    if (tag.type() == TagType.FAVORITE) {
                        if (tag.value()) {
                            action = ButtonAction.REMOVE_FROM_MY_LIST;
                        } else {
                            action = ButtonAction.ADD_TO_MY_LIST;
                        }
                        break;
                    }
                }
            }
        } else {
            action = ButtonAction.FOLLOW;
            if (tags != null && !tags.isEmpty()) {
                for (MovieTag tag : tags) {
                    if (tag.type() == TagType.FOLLOW) {
                        if (tag.value()) {
                            action = ButtonAction.UNFOLLOW;
                        } else {
                            action = ButtonAction.FOLLOW;
                        }
                        break;
                    }
                }
            }
        }
        return action;
    }

    /**
     * Row holding one ButtonLayout. Its subclasses reuse the lookup of that layout's id.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {

        final ButtonLayout button;
        
        ButtonViewHolder(View view) {
            super(view);
            button = (ButtonLayout) view.findViewById(R.id.detail_button_layout);
        }
    }

    /**
     * Holds the play-and-download layout used when PLAY_VOD is playable.
     */
    final class DoubleButtonViewHolder extends RecyclerView.ViewHolder {

        final DoubleButtonLayout doubleButton;

        DoubleButtonViewHolder(View view) {
            super(view);
            doubleButton = (DoubleButtonLayout) view.findViewById(R.id.double_detail_button_layout);
        }
    }

    /**
     * Holds the price spinner used for RENT_SPINNER.
     */
    final class SpinnerViewHolder extends RecyclerView.ViewHolder {

        final Spinner spinner;

        SpinnerViewHolder(View view) {
            super(view);
            spinner = (Spinner) view.findViewById(R.id.detail_spinner);
        }
    }

    /**
     * Used for SUBSCRIPTION rows so they are inflated from their own layout and still bound as
     * plain buttons.
     */
    final class SubscriptionViewHolder extends ButtonViewHolder {

        SubscriptionViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Used for RENT rows so they are inflated from their own layout and still bound as plain
     * buttons.
     */
    final class TvodViewHolder extends ButtonViewHolder {

        TvodViewHolder(View view) {
            super(view);
        }
    }
}
