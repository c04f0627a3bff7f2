/*
 * Decides what a SubscriptionListView shows for an episode once a view is attached. setListener
 * stores the view and runs start: for network catch-up it first asks ServiceChecker whether
 * advanced TV is enabled, otherwise it goes straight to a rights check. A right found by
 * UserRightFinder leads to showRetry for external catch-up or showEmptyState for other types.
 * Without a right the commercialization type picks a block-TVOD service check, a catch-up config
 * check or the subscription list built by checkSubscriptions. Every view call is guarded, so a
 * null view makes the flow run silently.
 */
package com.melvero.mca.go.h.purchase;

import android.content.Context;

import com.melvero.mca.go.subscription.SubscriptionListView;
import com.melvero.mca.go.h.e.offers.UserOfferLoader;
import com.melvero.mca.go.callbacks.SubscriptionListener;
import com.melvero.mca.go.h.e.service.ServiceChecker;
import com.melvero.mca.go.h.e.service.listener.ServiceCheckListener;
import com.melvero.mca.go.price.UserRightFinder;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

public class EpisodePurchaseFlow {
	private static final String    TAG                 = "b";

	private static final PaymentType billingPaymentType = PaymentType.BILLING;

	private final Context                     context;
	private final ItaasEpisode                 			episode;
	/**
	 * Package-private and set by setListener; while null, every view callback in the flow is
	 * skipped.
	 */
	SubscriptionListView       listener;
	private final ItaasVodCatalogItem         vodItem;
	private final List<UserRight>             userRights;
	private final ArrayList<? extends Subscription> subscriptions;
	/**
	 * Captured once from the episode and used by proceedWithServiceCheck to pick the branch.
	 */
	private final CommercializationType commercializationType;

	public EpisodePurchaseFlow( Context context, ItaasEpisode episode, ItaasVodCatalogItem vodItem,
			List<UserRight> userRights, List<? extends Subscription> subscriptions ) {
		this.context = context;
		this.episode = episode;
		// The episode must be non-null, since it is dereferenced here during construction.
		this.commercializationType = this.episode.getCommercializationType();
		this.vodItem = vodItem;
		// Both lists are copied, so later changes to the caller's lists do not reach the flow; a
		// null argument stays null.
		this.userRights = ( userRights == null ? null : new ArrayList<>( userRights ) );
		this.subscriptions = ( subscriptions != null ? new ArrayList<>( subscriptions ) : null );
	}

	public EpisodePurchaseFlow( Context context, ItaasEpisode episode, List<UserRight> userRights) {
		// With vodItem and subscriptions null, any path that reaches checkSubscriptions shows a
		// null subscription list without loading offers.
		this( context, episode, null, userRights, null);
	}

	public final void setListener( SubscriptionListView listener ) {
		this.listener = listener;
		// Each call stores the view and runs the whole flow again from the start.
		start();
	}

	private void start() {
		if ( episode.getCommercializationType() == CommercializationType.NETWORK_CATCHUP ) {
			ServiceChecker.checkService( context, ServiceTypeName.ADVANCED_TV,
					new ServiceCheckListener() {
				@Override
				public void onServiceEnabled( boolean advancedTvEnabled ) {
					// A disabled advanced TV service skips the rights check and goes to the
					// subscription list; a failed check is handled the same way.
					if ( ! advancedTvEnabled ) {
						checkSubscriptions();
					} else {
						checkUserRights(userRights);
					}
				}

				@Override
				public void onError() {
					checkSubscriptions();
				}
			}
					);
		} else {
			checkUserRights(userRights);
		}
	}

	private void checkSubscriptions() {
		// If either the VoD item or the owned subscriptions are missing, the view gets a null list
		// and no offers are requested.
		if ( vodItem == null || subscriptions == null ) {
			if ( listener != null ) {
				listener.showSubscriptionList( null );
			}
		} else {
			UserOfferLoader.loadUserOffers(context, new SubscriptionListener() {
				@Override
				public void onSubscriptionsLoaded( List<ItaasSubscription> subscriptions, UserType userType ) {
					// Collects ids of subscriptions the user already holds; for example two stored
					// subscriptions with ids 7 and 9 give [7, 9]. The qualified field is needed
					// because the callback parameter of the same name holds the loaded offers.
					List<Long> subscribedOfferIds = new ArrayList<>();
					if ( EpisodePurchaseFlow.this.subscriptions != null && !EpisodePurchaseFlow.this.subscriptions.isEmpty() ) {
						for ( Subscription s : EpisodePurchaseFlow.this.subscriptions ) {
							subscribedOfferIds.add( s.id );
						}
					}
					// ChannelIdParser filters the loaded offers against the VoD item and the
					// already held ids, and the result goes to the view.
					List<ItaasSubscription> filtered = ChannelIdParser.filterSubscriptions( vodItem, subscribedOfferIds, subscriptions );
					if ( listener != null ) {
						listener.showSubscriptionList( filtered );
					}
				}
				
				@Override
				public void onFailure() {
					if ( listener != null ) {
						listener.showSubscriptionList(null);
					}
				}
			} );
		}
	}

	/*
	 * CHECK USER RIGHTS
	 */

	private void checkUserRights( List<UserRight> userRights ) {
		// check user rights
		boolean userHasRights = ( UserRightFinder.findForEpisode(episode, userRights) != null );
		// The user has rights only when UserRightFinder.findForEpisode returns a non-null right
		// for this episode among the given rights.
		proceedWithServiceCheck(userHasRights);
	}

	/*
	 * CHECK SERVICE
	 */

	private void proceedWithServiceCheck( boolean userHasRights ) {
		if ( userHasRights ) {
			// With a right, only external catch-up goes to showRetry; every other type shows the
			// empty state.
			if ( commercializationType == CommercializationType.EXTERNAL_CATCHUP ) {
				showPurchaseScreen();
			} else {
				if ( listener != null ) {
					listener.showEmptyState();
				}
			}
		} else {
			switch ( commercializationType ) {
			case TVOD:
				// TVOD without a right: a disabled block-TVOD service hides subscriptions, while
				// an enabled service or a failed check shows success.
				ServiceChecker.checkService( context, ServiceTypeName.BLOCK_TVOD,
						new ServiceCheckListener() {
					@Override
					public void onServiceEnabled( boolean enabled ) {
						if ( ! enabled ) {
							if (listener != null) {
								listener.hideSubscriptions();
							}
						} else {
							if (listener != null) {
								listener.showSuccess();
							}
						}
					}

					@Override
					public void onError() {
						if (listener != null) {
							listener.showSuccess();
						}
					}
				} );
				break;
			case EXTERNAL_CATCHUP:
			case TRANSPARENT_CATCHUP:
				// Catch-up types go to showRetry when catch-up is enabled in the GVP
				// configuration, otherwise to the subscription list.
				if ( GvpConfigManager.INSTANCE.isCatchupEnabled() ) {
					showPurchaseScreen();
				}
				else {
					checkSubscriptions();
				}
				break;
			// Any other type without a right, including network catch-up that reached here, falls
			// through to the subscription list.
			default:
				checkSubscriptions();
			}
		}
	}

	/**
	 * The purchase screen here amounts to a showRetry call on the view.
	 */
	private void showPurchaseScreen() {
		if ( listener != null ) {
			listener.showRetry();
		}
	}
}
