/*
 * Drives a SubscriptionsView through the purchase options of a CommercializationItem. start stores
 * the view and, for network catch-up, checks the advanced TV service first: a disabled service or
 * failed check leads to the offer list, an enabled one to the rights check. With a right, external
 * catch-up calls hideLoading and other types showLoading. Without one, TVOD checks block-TVOD and,
 * when that is disabled or the check fails, signs in a trusted device so
 * PurchaseFlowSessionListener, PaymentMethodsListener and PricingModelsListener chain the
 * payment-method and pricing requests. Those helpers read context, commercializationItem and
 * listener directly through package access.
 */
package com.melvero.mca.go.h.purchase;

import android.content.Context;

import com.melvero.mca.go.subscription.SubscriptionsView;
import com.melvero.mca.go.h.e.offers.UserOfferLoader;
import com.melvero.mca.go.callbacks.SubscriptionListener;
import com.melvero.mca.go.h.e.service.ServiceChecker;
import com.melvero.mca.go.h.e.service.listener.ServiceCheckListener;
import com.melvero.mca.go.price.UserRightFinder;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFlow {
    static final String TAG      = "a";

    /**
     * Payment type that PaymentMethodsListener looks for before it requests pricing models.
     */
    static final PaymentType billingPaymentType = PaymentType.BILLING;

    final Context                context;
    /**
     * Package-private so the request listeners can read its commercial id and product type id.
     */
    final CommercializationItem commercializationItem;
    /**
     * Set by start; while null, every view callback here and in the request listeners is skipped.
     */
    SubscriptionsView           listener;

    private final CommercializationType commercializationType;
    private final List<UserRight>       userRights;
    private final ArrayList<? extends Subscription> subscriptions;

    public PurchaseFlow( Context context, CommercializationItem commercializationItem,
            List<UserRight> userRights, List<? extends Subscription> subscriptions ) {
        this.context = context;
        this.commercializationItem = commercializationItem;
        // The item must be non-null, since it is dereferenced here during construction.
        this.commercializationType = this.commercializationItem.getCommercializationType();
        // Both lists are copied, so later changes to the caller's lists do not reach the flow; a
        // null argument stays null.
        this.userRights = ( userRights == null ? null : new ArrayList<>( userRights ) );
        this.subscriptions = ( subscriptions != null ? new ArrayList<>( subscriptions ) : null );
    }

    public final void start(SubscriptionsView listener) {
        this.listener = listener;

        if (commercializationItem.getCommercializationType() == CommercializationType.NETWORK_CATCHUP) {
            ServiceChecker.checkService(context, ServiceTypeName.ADVANCED_TV,
                new ServiceCheckListener() {
                    @Override
                    public void onServiceEnabled(boolean advancedTvEnabled) {
                        // A disabled advanced TV service skips the rights check and goes straight
                        // to the offer list; a failed check does the same.
                        if (!advancedTvEnabled) {
                            showPurchaseScreen();
                        } else {
                            checkUserRights(userRights);
                        }
                    }

                    @Override
                    public void onError() {
                        showPurchaseScreen();
                    }
                }
            );
        } else {
            checkUserRights(userRights);
        }
    }

    private void showPurchaseScreen() {
        // Loads the user's offers; a load failure passes a null list to the view.
        UserOfferLoader.loadUserOffers(context, new SubscriptionListener() {
            @Override
            public void onSubscriptionsLoaded( List<ItaasSubscription> subscriptions, UserType userType ) {
                List<Long> subscribedOfferIds = new ArrayList<>();
                // Gathers ids of subscriptions already held, for example ids 3 and 5 give [3, 5],
                // so ChannelIdParser can filter the loaded offers against the item.
                if ( PurchaseFlow.this.subscriptions != null && !PurchaseFlow.this.subscriptions.isEmpty() ) {
                    for ( Subscription s : PurchaseFlow.this.subscriptions ) {
                        subscribedOfferIds.add( s.id );
                    }
                }
                List<ItaasSubscription> filtered = ChannelIdParser.filterSubscriptions( commercializationItem, subscribedOfferIds, subscriptions );
                if ( listener != null ) {
                    listener.showSubscriptions( filtered );
                }
            }

            @Override
            public void onFailure() {
                if ( listener != null ) {
                    listener.showSubscriptions(null);
                }
            }
        } );
    }

    /*
     * CHECK USER RIGHTS
     */

    private void checkUserRights( List<UserRight> userRights ) {
        // A right exists when UserRightFinder.findForItem returns a non-null right for the item
        // among the given rights.
        proceedWithServiceCheck(UserRightFinder.findForItem(commercializationItem, userRights) != null);
    }

    /*
     * CHECK SERVICE
     */

    private void proceedWithServiceCheck( boolean userHasRights ) {
        if ( userHasRights ) {
            // With a right, only external catch-up calls hideLoading; every other type calls
            // showLoading.
            if ( commercializationType == CommercializationType.EXTERNAL_CATCHUP ) {
                notifyPurchaseAvailable();
            }
            else {
                if ( listener != null ) {
                    listener.showLoading();
                }
            }
            
        } else {
            switch ( commercializationType ) {
                case TVOD:
                    // TVOD without a right depends on the block-TVOD service check.
                    ServiceChecker.checkService( context, ServiceTypeName.BLOCK_TVOD,
                            new ServiceCheckListener() {
                                @Override
                                public void onServiceEnabled( boolean enabled ) {
                                    if ( ! enabled ) {
                                        // A disabled block-TVOD service starts the trusted-device
                                        // sign-in; its session listener continues with the
                                        // payment-method request.
                                        GVPClient.signInTrustedDevice(context, new PurchaseFlowSessionListener(PurchaseFlow.this));
                                    } else {
                                        if ( listener != null ) {
                                            // An enabled block-TVOD service ends the flow with an
                                            // error on the view.
                                            listener.showError();
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A failed service check is treated like a disabled service
                                    // and also starts the sign-in.
                                    GVPClient.signInTrustedDevice(context, new PurchaseFlowSessionListener(PurchaseFlow.this));
                                }
                            } );
                    break;
                case EXTERNAL_CATCHUP:
                case TRANSPARENT_CATCHUP:
                    // Catch-up types call hideLoading when catch-up is enabled in the GVP
                    // configuration, otherwise they show the offer list.
                    if ( GvpConfigManager.INSTANCE.isCatchupEnabled() ) {
                        notifyPurchaseAvailable();
                    } else {
                        showPurchaseScreen();
                    }
                    break;
                default:
                    // Any other type without a right, including network catch-up that reached
                    // here, goes to the offer list.
                    showPurchaseScreen();
            }
        }
    }

    private void notifyPurchaseAvailable() {
    	if (listener != null) {
        	listener.hideLoading();
        }
    }
}
