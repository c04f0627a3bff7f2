/*
 * Shows the detail screen of one subscription, chosen by an id passed in the fragment arguments,
 * and lets the user subscribe to it or cancel it. When the fragment is shown it registers itself
 * as the presenter's listener and asks it to load the id. The presenter then calls the ProductView
 * methods below, which fill the cover, texts, price, banner, included channels and related
 * content. The last state callback decides what the single action button does: cancel, subscribe
 * or open Netflix. The subscription stored by showSubscription is shared with those button
 * handlers, the external-link logic and the analytics mapping, so the handlers check it for null
 * before acting.
 */
package com.melvero.mca.go.vod.detail;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import cl.movistarplay.R;

import com.melvero.mca.go.amazon.AmazonDelegate;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics3.GlobalEvent;
import com.melvero.mca.go.analytics3.GlobalSubscriptionMapper;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.activities.listeners.ActivityListener;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.config.AdsConfig;
import com.melvero.mca.go.common.config.PlaybackConfig;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.dialog2.CenterSnapHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.decorations.SpaceItemDecoration;
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.layouts.SubscriptionDetailCoverLayout;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.home.adapters.ItaasVodCatalogAdapter;
import com.melvero.mca.go.home.cards.CardBuilder;
import com.melvero.mca.go.home.cards.CardType;
import com.melvero.mca.go.netflix.NetflixUrlOpener;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.go.vod.adapter.LiveChannelsAdapter;
import com.melvero.mca.go.h.e.offers.ExternalLinkLoader;
import com.melvero.mca.go.h.e.offers.SubscriptionPurchaseLoader;
import com.melvero.mca.go.callbacks.MessageView;
import com.melvero.mca.go.callbacks.ProductView;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.go.h.purchase.SubscriptionCancellation;
import com.melvero.mca.go.vod.purchase.SubscriptionCancellationTask;
import com.melvero.mca.go.h.purchase.SubscriptionPurchase;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.config.Global;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.PurchaseStatusType;
import com.melvero.mca.gvpclient.model.type.SubscriptionPurchaseType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDetailFragment extends DetailFragment implements ProductView {

    static final String TAG = SubscriptionDetailFragment.class.getSimpleName();

    /**
     * Created in onCreate. Its listener points at this fragment only between onShow and onHide.
     * The retry link and the purchase and cancellation confirmations all reload through it with
     * contentId.
     */
    SubscriptionPurchaseLoader presenter;

    /**
     * Set by showSubscription. Click handlers may run before that, which is why they test it for
     * null before use.
     */
    ItaasSubscription subscription;

    /**
     * Read from the "id" argument in onCreate, defaulting to -1. Every presenter.load call and the
     * price-model analytics events use it unchanged.
     */
    long contentId;

    View errorView;

    /**
     * Built on the first showVodCatalog call and reused afterwards, so later catalogs only replace
     * its items.
     */
    ItaasVodCatalogAdapter relatedContentAdapter;

    /**
     * Built by showLiveChannelsWithPrice. While it is null, trackEvent sends nothing.
     */
    private GlobalEvent analyticsEvent;

    // Views
    private SubscriptionDetailCoverLayout coverLayout;
    private DecoratorTextView titleView;
    private DecoratorTextView shortDescriptionView;
    private DecoratorTextView descriptionView;
    private DecoratorTextView channelsIncludedView;
    private ButtonLayout buttonLayout;
    private View infoContainer;
    private FrameLayout relatedContentFrame;
    private View relatedContentView;
    private CardBuilder relatedContentFactory;
    private RecyclerView recyclerView;
    private LabelDetailLayout warningLayout;

    // Dimensiones
    private int itemWidth;
    /**
     * Both are filled by updateDimensions. itemWidth sizes each live channel card and itemSpacing
     * is the gap between them.
     */
    private int itemSpacing;

    /**
     * Stores the id under the same "id" key that onCreate reads back. Fragment arguments are kept
     * by the framework when the fragment is recreated, so the id survives that too.
     */
    public static SubscriptionDetailFragment newInstance(long idDetail) {
        Log.d(TAG, "[newInstance]: idDetail[" + idDetail + "]");

        SubscriptionDetailFragment fragment = new SubscriptionDetailFragment();
        Bundle args = new Bundle();
        args.putLong("id", idDetail);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentId = getArguments().getLong("id", -1);
        // The presenter has no listener yet. Nothing is loaded until onShow attaches this fragment
        // and calls load.
        presenter = new SubscriptionPurchaseLoader();

        Log.d(TAG, "[onCreate]: mContentId[" + contentId + "] ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_subscription, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverLayout = view.findViewById(R.id.widget_cover_subscription_detail);
        // screenWidth and videoHeight are set by updateDimensions, where the height is derived
        // from the width.
        coverLayout.setSize(screenWidth, videoHeight);

        // Banner informativo
        warningLayout = view.findViewById(R.id.warning_subscription_detail);
        warningLayout.setSize(screenWidth);
        // The banner starts hidden, and resetViews hides it again before every new state. Only
        // showPurchaseStatus and hidePrice give it content.
        warningLayout.setVisibility(View.GONE);

        // Información
        infoContainer = view.findViewById(R.id.container_info_subscription_detail);
        setViewWidth(infoContainer, screenWidth);
        titleView = view.findViewById(R.id.title_subscription_detail);
        // On tablets the title takes the xxlarge dimension. It is already converted to pixels, so
        // COMPLEX_UNIT_PX stops setTextSize from scaling it a second time.
        if (isTablet) {
            Resources resources = getActivity().getResources();
            float textSize = resources.getDimensionPixelSize(R.dimen.textsize_xxlarge);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        shortDescriptionView = view.findViewById(R.id.shortdescription_subscription_detail);
        buttonLayout = view.findViewById(R.id.detail_button_layout);
        // Hidden until a state callback decides which action the button carries.
        buttonLayout.setVisibility(View.GONE);
        // On phones the button stretches to the full width. On tablets it keeps the width from the
        // layout.
        if (!isTablet) {
            setViewWidth(buttonLayout, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        descriptionView = view.findViewById(R.id.description_subscription_detail);
        channelsIncludedView = view.findViewById(R.id.channels_included_subscription_detail);

        // Canales incluidos
        recyclerView = view.findViewById(R.id.recycler_view);
        SnapHelper snapHelper = new CenterSnapHelper();
        // SnapHelper.attachToRecyclerView throws IllegalStateException when the RecyclerView
        // already has an OnFlingListener. Clearing it first lets the snap helper attach.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, /* reverseLayout */ false);
        recyclerView.setLayoutManager(layoutManager);
        // The int value of itemSpacing is copied into the decoration here, so a later change to
        // the field does not reach it.
        recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));

        // Error
        errorView = view.findViewById(R.id.errorView);
        errorView.setVisibility(View.GONE);
        DecoratorTextView retry = view.findViewById(R.id.retryTextView);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                // The error view is hidden before the reload. The result only reaches this
                // fragment if onShow has set the presenter listener.
                presenter.load(getActivity(), contentId);
            }
        });

        // Contenidos relacionados
        relatedContentFrame = view.findViewById(R.id.relatedContentsFrameLayout);
        relatedContentFactory = new CardBuilder(getActivity());
        // The related-content card is created once and added to the frame here. showVodCatalog
        // later attaches its adapter and toggles the frame's visibility.
        relatedContentView = relatedContentFactory.createCard(CardType.RELATED_CONTENT);
        CardBuilder.setHeaderText(relatedContentView, getActivity().getString(R.string.subscription_related_content_title));
        relatedContentFrame.addView(relatedContentView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Sends the stored detail event again on every visibility change, hiding as well as
        // showing, because trackEvent ignores the hidden flag.
        trackEvent();
    }

    @Override
    protected final void updateDimensions(boolean isLandscape) {
        // Medidas globales
        screenWidth = DeviceUtils.getScreenWidth(getActivity());
        // For example, a 1080 px wide screen gives (int)(1080 / 1.78) = 606 px of cover height.
        videoHeight = (int) (screenWidth / 1.78);

        // Canales incluidos
        itemWidth = (int) (isLandscape ? (screenWidth * 0.19) : (screenWidth * 0.37));

        // Espaciado
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.padding_detail) / 2 ;
    }

    @Override
    protected final void onHide() {
        // Clears the callback target while the fragment is hidden. onShow sets it back and loads
        // again, so each show fetches fresh data.
        presenter.listener = null;
    }

    @Override
    protected final void onShow() {
        // The listener has to be set before load, otherwise the load's callbacks would not reach
        // this fragment.
        presenter.listener = this;
        presenter.load(getActivity(), contentId);
    }

    @Override
    public final void showSubscription(ItaasSubscription item) {
        // Stored first, because the button handlers, openExternalUrl and the analytics mapping all
        // read this field later.
        subscription = item;

        // Analytics
        AnalyticsTracker.trackSubscriptionDetail(getActivity(), subscription);

        // Poster
        coverLayout.setView(item, screenWidth, true);
        titleView.setTitleText(item);
        shortDescriptionView.setShortDescriptionText(item, true);
        descriptionView.setDescriptionText(item, true);
    }

    @Override
    public final void setUserRight(UserRight userRight) {
        // Used when the user already holds a right to the subscription. After resetViews clears
        // the price and banner, the button becomes a secondary-styled cancel action.
        resetViews();

        // Botón de cancelación
        buttonLayout.setText(R.string.cancel_subscription);
        buttonLayout.setPrimaryButton(false);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives before showSubscription has stored the subscription does
                // nothing.
                if (subscription != null) {
                    Log.d(TAG, "[cancelSubscription]: " + subscription.id + " - " + subscription.title);

                    // Analytics
                    Analytics.getInstance().track(
                            new AnalyticsGlobalBuilder()
                                    .setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_CANCEL)
                                    .setSubscription(subscription)
                                    .build()
                    );

                    // Comprobamos la pasarela de pago y el dispositivo
                    boolean isSWPurchaseEnabled = false;
                    // With no global config, or no subscriptions section in it, the flag stays
                    // false and cancellation is refused.
                    Global globalConfig = ((PlaybackConfig) GvpConfigManager.INSTANCE).getGlobal();
                    if (globalConfig != null && globalConfig.subscriptions != null) {
                        isSWPurchaseEnabled = globalConfig.subscriptions.buCancelEnabled;
                    }

                    // The not-available dialog appears when the config flag is off or the right's
                    // deviceType is 0, 402 or 403. For example, an enabled flag with deviceType
                    // 402 still shows the dialog.
                    if (!isSWPurchaseEnabled || userRight.deviceType == 0 || userRight.deviceType == 402 || userRight.deviceType == 403) {
                        AlertDialogHelper.showDetailError(getActivity(), R.string.subscription_detail_cancellation_not_available);
                    }
                    else {
                        // Cancellation happens in-app only for purchase types BOTH and APIONLY.
                        // PROVISIONINGONLY opens the external link instead, and any other type
                        // does nothing more.
                        if (canPurchase(subscription)) {
                            AnalyticsTracker.trackPriceModelEvent(getContext(), contentId, CatalogItemType.SUBSCRIPTION, null, PlayerEventType.BROWSE_CANCEL_SUBSCRIPTION_ENTER);

                            // Preparamos la cancelación del producto
                            SubscriptionCancellation subscriptionCancellation = new SubscriptionCancellation(getActivity(), (FrameLayout) getView());
                            subscriptionCancellation.setListener(new ActivityListener() {
                                @Override
                                public void onConfirm() {
                                    // After a confirmed cancellation the detail is reloaded so the
                                    // button can reflect the new state. A trusted-device sign-in
                                    // then checks the user timestamp; a session error is ignored.
                                    presenter.load(getActivity(), contentId);
                                    GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
                                        @Override
                                        public void onSessionReady(GvpSession session) {
                                            session.checkUserTimestamp((GvpSession.SessionCallback) null);
                                        }

                                        @Override
                                        public void onSessionError(GvpException em) {
                                        }
                                    });
                                }
                                @Override
                                public void onDismiss() {
                                }
                                @Override
                                public void onCancelled() {
                                }
                            });

                            // Cancelamos la compra
                            Log.d(TAG, "[executeCancellation] -> item [" + subscription + "]");
                            // The subscription is assigned before the task is submitted, so the
                            // task sees it when it runs.
                            subscriptionCancellation.subscription = subscription;
                            // The cancellation runs on the executor exposed by Analytics, not
                            // inline in the click handler.
                            Analytics.getExecutor().execute(new SubscriptionCancellationTask(subscriptionCancellation));
                        }
                        else if (isProvisioningOnly(subscription)) {
                            openExternalUrl();
                        }
                    }
                }
            }
        });
        buttonLayout.setEnabled(true);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callers only reach this after checking subscription for null. A URL fetched by the loader is
     * stored on the subscription, so later clicks skip the loader, and a dismissal of the loader
     * shows the invalid-link error.
     */
    final void openExternalUrl() {
        // If there is no URL stored yet, it is loaded first
        // Otherwise, just open the URL
        if (subscription.externalUrl == null || subscription.externalUrl.isEmpty()) {
            ExternalLinkLoader.loadExternalUrl(subscription, new MessageView() {
                @Override
                public void onMessage(String url) {
                    subscription.externalUrl = url;
                    openUrl(subscription.externalUrl);
                }

                @Override
                public void onDismiss() {
                    showInvalidUrlError();
                }
            });
        }
        else {
            openUrl(subscription.externalUrl);
        }
    }

    private void openUrl(String url) {
        // Only a non-null URL that fully matches DeviceUtils.URL_PATTERN is opened. Anything else
        // shows the error dialog and is tracked.
        if (url != null && DeviceUtils.URL_PATTERN.matcher(url).matches()) {
            DeviceUtils.openUrl(url, getActivity());
        } else {
            showInvalidUrlError();
        }
    }

    private void showInvalidUrlError(){
        AlertDialogHelper.showDetailError(getActivity(), R.string.detail_no_external_url_in_subscription);
        // The tracked URL is the one stored on the subscription, which can be null or empty when
        // the loader was dismissed.
        AnalyticsTracker.trackInvalidUrl(getActivity(), subscription.id, CatalogItemType.SUBSCRIPTION, subscription.externalUrl, "Subscription with invalid url");
    }

    @Override
    public final void showPrice(PriceItem price) {
        // Used when the subscription is not held yet. The price is drawn on the cover, and the
        // click handler keeps this price for the purchase and its analytics.
        resetViews();

        // Precio
        renderPrice(price);

        buttonLayout.setText(R.string.subscribe);
        buttonLayout.setPrimaryButton(true);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An Amazon subscription that can be bought in-app first needs confirmation in a
                // dialog. Its OK button repeats the purchase steps of the direct path below, and
                // the return stops the direct path from also running.
                if (canPurchase(subscription) && AmazonDelegate.INSTANCE.isAmazonSubscription(subscription)) {
                    AlertDialogHelper.showDialogWithCancel(getContext(), null, getString(R.string.amazon_check_message),
                        R.string.amazon_check_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (subscription != null) {
                                    Log.d(TAG, "[purchaseSubscription]: " + subscription.id + " - " + subscription.title);

                                    // Checked again inside the dialog. Purchase types other than
                                    // BOTH or APIONLY fall through to the provisioning check.
                                    if (canPurchase(subscription)) {
                                        AnalyticsTracker.trackPriceModelEvent(getContext(), contentId, CatalogItemType.SUBSCRIPTION, price, PlayerEventType.BROWSE_PURCHASE_SUBSCRIPTION_ENTER);

                                        // Preparamos la compra del producto
                                        SubscriptionPurchase subscriptionPurchase = new SubscriptionPurchase(getActivity(), (FrameLayout) getView());
                                        subscriptionPurchase.setListener(new ActivityListener() {
                                            @Override
                                            public void onConfirm() {
                                                // A confirmed purchase reloads the detail and
                                                // refreshes the session timestamp. For an Amazon
                                                // subscription it also starts the Amazon flow with
                                                // "NO_REDIRECT".
                                                presenter.load(getActivity(), contentId);
                                                GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
                                                    @Override
                                                    public void onSessionReady(GvpSession session) {
                                                        session.checkUserTimestamp((GvpSession.SessionCallback) null);
                                                    }

                                                    @Override
                                                    public void onSessionError(GvpException em) {
                                                    }
                                                });
                                                if (AmazonDelegate.INSTANCE.isAmazonSubscription(subscription)) {
                                                    AmazonDelegate.showAmazonFlow(getActivity(), "NO_REDIRECT", true);
                                                }
                                            }
                                            @Override
                                            public void onDismiss() {
                                }
                                @Override
                                public void onCancelled() {
                                            }
                                        });

                                        // Compramos el itaasSubscription
                                        subscriptionPurchase.executePurchase(subscription, price);
                                    }
                                    else if (isProvisioningOnly(subscription)) {
                                        openExternalUrl();
                                    }

                                    // The add-to-cart event is sent whichever branch ran:
                                    // purchase, external link, or neither.
                                    Analytics.getInstance().track(
                                            new AnalyticsGlobalBuilder()
                                                    .setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_ADD_TO_CART)
                                                    .setSubscription(subscription, price)
                                                    .build()
                                    );
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button only closes the dialog, so nothing is bought
                                // or tracked.
                                dialog.dismiss();
                            }
                        }, false, null);
                    return;
                }

                // Direct path for purchases that are not in-app Amazon ones. It follows the same
                // steps as the dialog's OK button.
                if (subscription != null) {
                    Log.d(TAG, "[purchaseSubscription]: " + subscription.id + " - " + subscription.title);

                    if (canPurchase(subscription)) {
                        AnalyticsTracker.trackPriceModelEvent(getContext(), contentId, CatalogItemType.SUBSCRIPTION, price, PlayerEventType.BROWSE_PURCHASE_SUBSCRIPTION_ENTER);

                        // Preparamos la compra del producto
                        SubscriptionPurchase subscriptionPurchase = new SubscriptionPurchase(getActivity(), (FrameLayout) getView());
                        subscriptionPurchase.setListener(new ActivityListener() {
                            @Override
                            public void onConfirm() {
                                presenter.load(getActivity(), contentId);
                                GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
                                    @Override
                                    public void onSessionReady(GvpSession session) {
                                        session.checkUserTimestamp((GvpSession.SessionCallback) null);
                                    }

                                    @Override
                                    public void onSessionError(GvpException em) {
                                    }
                                });
                                // Repeated here because this path also covers Amazon subscriptions
                                // that canPurchase rejects; for those, only the provisioning
                                // branch can run.
                                if (AmazonDelegate.INSTANCE.isAmazonSubscription(subscription)) {
                                    AmazonDelegate.showAmazonFlow(getActivity(), "NO_REDIRECT", true);
                                }
                            }
                            @Override
                            public void onDismiss() {
                                }
                                @Override
                                public void onCancelled() {
                            }
                        });

                        // Compramos el itaasSubscription
                        subscriptionPurchase.executePurchase(subscription, price);
                    }
                    else if (isProvisioningOnly(subscription)) {
                        openExternalUrl();
                    }

                    // Sent after whichever branch ran, as on the dialog path.
                    Analytics.getInstance().track(
                            new AnalyticsGlobalBuilder()
                                    .setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_ADD_TO_CART)
                                    .setSubscription(subscription, price)
                                    .build()
                    );
                }
            }
        });
        buttonLayout.setEnabled(true);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showPurchaseStatus(PurchaseStatusType status, long expTime) {
        resetViews();
        // For an Amazon subscription the banner shows a fixed Amazon message, and status and
        // expTime are not used.
        if(AmazonDelegate.INSTANCE.isAmazonSubscription(subscription)){
            warningLayout.setAmazonSubscription();
        } else {
            warningLayout.setSubscriptionCancelling(status, expTime);
        }
    }

    @Override
    public final void hidePrice(PriceItem price) {
        // The price is still shown, but resetViews has hidden the button, so the banner's
        // not-affordable message is the only feedback.
        resetViews();
        renderPrice(price);
        warningLayout.setSubscriptionNotAffordable();
    }

    @Override
    public final void showLoading() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void hideLoading() {
        buttonLayout.setText(R.string.join_netflix);
        buttonLayout.setPrimaryButton(true);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetflixUrlOpener.openNetflixSubscription(getActivity());
            }
        });

        buttonLayout.setEnabled(true);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showLiveChannels(List<ItaasLiveChannel> items) {
        // A null or empty list leaves the count title and the channel list as they were. Five
        // channels, for example, format the title with "5".
        if (items != null && !items.isEmpty()) {
            String title = StringUtils2.format(getActivity().getResources().getString(R.string.detail_channels_included), items.size() + "");
            channelsIncludedView.setText(title);
            channelsIncludedView.setVisibility(View.VISIBLE);

            // A new adapter is made on every call, with card width itemWidth as computed for the
            // current orientation.
            LiveChannelsAdapter channelsAdapter = new LiveChannelsAdapter(getActivity(), itemWidth, new Breadcrumb());
            recyclerView.setAdapter(channelsAdapter);
            channelsAdapter.setItems(items);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showVodCatalog(List<ItaasVodCatalogItem> items, String uxReference) {
        Log.d(TAG, "[updateVoDContentsIncluded] : " + items);

        // The adapter and swipe breadcrumb are built only on the first call. The uxReference
        // passed then stays in the adapter's breadcrumb for later calls.
        if (relatedContentAdapter == null) {
            Breadcrumb breadcrumb = new Breadcrumb.Builder()
                    .withEventType(PlayerEventType.BROWSE_DETAIL_RECOMMENDATION)
                    .withSectionName(getString(R.string.related_content_title))
                    .withUxReference(uxReference)
                    .breadcrumb;

            relatedContentAdapter = new ItaasVodCatalogAdapter(getActivity(), relatedContentFactory.mediumWidth, breadcrumb);
            // This second breadcrumb goes to the scroll adapter for swipe events. The item adapter
            // keeps the first one.
            breadcrumb = new Breadcrumb.Builder()
                    .withEventType(PlayerEventType.BROWSE_DETAIL_RECOMMENDATION_SWIPE)
                    .breadcrumb;

            relatedContentFactory.setScrollAdapter(relatedContentView, relatedContentAdapter, breadcrumb);
        }

        if (items != null && !items.isEmpty()) {
            relatedContentFrame.setVisibility(View.VISIBLE);
            relatedContentAdapter.setItems(items);

            // Actualizamos los derechos de usuario
            UserRightsCache.loadUserRights(getActivity(), new UserRightsCallback() {
                @Override
                public void onRightsUpdated(List<UserRight> rights, List<Subscription> subscriptionList) {
                    if (relatedContentAdapter != null) {
                        // Copies the received list before handing it to the adapter.
                        ArrayList<Subscription> subscriptions = new ArrayList<>(subscriptionList);
                        relatedContentAdapter.updateSubscriptions(subscriptions);
                        // The callback removes itself after the first update, so later rights
                        // changes do not reach this adapter.
                        UserRightsCache.removeListener(this); // Nos aseguramos de actualizar los derechos una única vez
                    }
                }

                @Override
                public void onRightsLoadFailed() {
                    // A failed load also unregisters the callback and leaves the cards without
                    // subscription data.
                    UserRightsCache.removeListener(this);
                }
            });
        }
        else {
            // An empty or null catalog hides the whole related-content frame, header included.
            relatedContentFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showLiveChannelsWithPrice(SubscriptionPurchaseLoader.PurchaseState purchaseState, List<ItaasLiveChannel> liveChannels, PriceItem priceItem) {
        Log.d(TAG, "[createAndSendSubscriptionDetailAnalytics] status:" + purchaseState + " liveChannels:" + liveChannels);
        // Analytics are built only when the purchase state is known and a channel list is present.
        // The mapper also reads the subscription stored by showSubscription.
        if(purchaseState != SubscriptionPurchaseLoader.PurchaseState.UNKNOWN && liveChannels != null) {
            // Analytics - Subscription Detail
            AnalyticsGlobalBuilder builder = (AnalyticsGlobalBuilder) new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.DETAIL_SUBSCRIPTION);
            builder.setSubscriptionData(GlobalSubscriptionMapper.toAnalyticsGlobalSubscription(subscription, purchaseState, liveChannels, priceItem));
            analyticsEvent = builder.setActivity(getActivity()).build();
            // Sent at once and kept, so onHiddenChanged can send it again.
            trackEvent();
        }
    }

    private void trackEvent() {
        if (analyticsEvent != null) {
            Analytics.getInstance().track(analyticsEvent);
        }
    }

    // ========================================== PRIVATE METHODS ==================================

    private void renderPrice(PriceItem price) {
        // A null price hides the price, recurrence, taxes and icon views; resetViews relies on
        // this to clear the cover.
        SubscriptionDetailCoverLayout cover = coverLayout;
        if (price == null) {
            cover.priceView.setVisibility(View.GONE);
            cover.recurrencyView.setVisibility(View.GONE);
            cover.taxesView.setVisibility(View.GONE);
            cover.iconView.setVisibility(View.GONE);
        } else {
            String priceText = PriceFormatter.formatPrice(price);
            cover.priceView.setText(priceText);
            // Long prices are drawn slightly smaller
            if (cover.priceView != null && !TextUtils.isEmpty(cover.priceView.getText()) && cover.priceView.getText().length() > 6) {
                float textSize = cover.priceView.getTextSize();
                cover.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 0.9));
            }
            // The recurrence text is produced by PriceFormatter from the same price item.
            String priceDetail = PriceFormatter.getRecurrenceLabel(cover.getContext(), price);
            cover.recurrencyView.setText(priceDetail);
            cover.taxesView.setText(R.string.taxes);
            cover.iconView.setUpsellingIcon();
            cover.priceView.setVisibility(View.VISIBLE);
            cover.recurrencyView.setVisibility(View.VISIBLE);
            cover.taxesView.setVisibility(View.VISIBLE);
            cover.iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the view already has layout params, only their width is changed and the height is kept.
     * Otherwise new params are set with WRAP_CONTENT height.
     */
    private static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
        }
        else {
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each state callback calls this first, so the price, button and banner of an earlier state do
     * not linger. The caller then shows only what its state needs.
     */
    private void resetViews() {
        renderPrice(null);
        buttonLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.GONE);
    }

    /**
     * A null subscription gives false. Only purchase types BOTH and APIONLY can be bought or
     * cancelled in-app.
     */
    private static boolean canPurchase(ItaasSubscription itaasSubscription) {
        if (itaasSubscription == null) return false;
        SubscriptionPurchaseType purchaseType = itaasSubscription.getPurchaseType();
        return SubscriptionPurchaseType.BOTH == purchaseType || SubscriptionPurchaseType.APIONLY == purchaseType;
    }

    /**
     * A null subscription gives false. Only PROVISIONINGONLY sends the user to the external link.
     */
    static boolean isProvisioningOnly(ItaasSubscription itaasSubscription) {
        if (itaasSubscription == null) return false;
        SubscriptionPurchaseType purchaseType = itaasSubscription.getPurchaseType();
        return SubscriptionPurchaseType.PROVISIONINGONLY == purchaseType;
    }

}
