/*
 * Loads everything shown for one subscription and pushes it to a ProductView. load() fetches the
 * user, then the user's rights from UserRightsCache, and from there starts separate GVP requests
 * for the subscription, its VOD items and its live channels. A purchase decision is then worked
 * out from the rights, the user's offers and the cheapest recurring price, and kept in
 * purchaseState and priceItem. Those two fields and liveChannels are shared by all callbacks, and
 * showLiveChannelsWithPrice is sent again whenever one of them changes, so the view ends with
 * whichever results arrived last. The four rights-callback bodies run the same steps; they differ
 * only in how userType and the rights lists are set.
 */
package com.melvero.mca.go.h.e.offers;

import android.content.Context;

import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.netflix.NetflixUrlOpener;
import com.melvero.mca.go.callbacks.ProductView;
import com.melvero.mca.go.callbacks.SubscriptionListener;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.go.price.UserRightFinder;
import com.melvero.mca.go.h.purchase.SubscriptionInfo;
import com.melvero.mca.go.subscription.PurchaseListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.PurchaseStatusType;
import com.melvero.mca.gvpclient.model.type.SubscriptionPurchaseType;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.paginated.content.children.LiveChannelRequest;
import com.melvero.mca.gvpclient.request.paginated.content.children.VodChildrenRequest;
import com.melvero.mca.gvpclient.request.itaas.SubscriptionRequest;
import com.melvero.mca.gvpclient.request.recommend.RecommendVodRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.IdChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * A second load() on the same instance writes into the same fields, so results from the earlier
 * call and the later one can mix.
 */
public class SubscriptionPurchaseLoader {	
	static final String TAG = "b";
	
	/**
	 * Receives every result. load() does nothing while it is null, and each callback checks it
	 * again, so it may be cleared while requests are still running.
	 */
	public ProductView listener;
	
	/**
	 * Set by load(). The rights callbacks read it when they run, not when load() was called.
	 */
	long subscriptionId;
	/**
	 * Null until the live-channel request answers or the isNetflixSubscription branch sets an
	 * empty list; the purchase callbacks pass it on as it is, so they can send null.
	 */
	List<ItaasLiveChannel> liveChannels;
		
	/**
	 * UNKNOWN is the starting value. The purchase listener maps onItemSelected to NOT_PURCHASED,
	 * onRightPurchased to PURCHASED, onPurchaseStatusChanged to CANCELLING and onItemCancelled to
	 * NOT_AFFORDABLE.
	 */
	public enum PurchaseState {
		UNKNOWN, PURCHASED, NOT_PURCHASED, CANCELLING, NOT_AFFORDABLE
	}
	
	/**
	 * Stays UNKNOWN until a purchase decision or the isNetflixSubscription branch runs, so the
	 * live-channel callback may send it while it is still UNKNOWN.
	 */
	PurchaseState purchaseState = PurchaseState.UNKNOWN;
	/**
	 * Price picked by the last purchase decision. It is null when no recurring price was found and
	 * the decision passed null.
	 */
	PriceItem priceItem;
	
	/**
	 * Filled from the rights cache, or set to an empty list when the rights fail to load. If a
	 * list already exists, it is cleared and refilled rather than replaced.
	 */
	ArrayList<UserRight> userRights;
	ArrayList<Subscription> subscriptions;
	/**
	 * Comes from the loaded user, or is UNKNOWN when the user lookup fails. This field, not the
	 * userType argument of onSubscriptionsLoaded, goes into SubscriptionInfo.
	 */
	UserType userType;
	/**
	 * Set only when the user loads. On failure it keeps its earlier value, 0 on a new instance,
	 * and that value is still sent in RecommendVodRequest.
	 */
	long userId;
	
	/**
	 * Starts the whole chain (user, then rights, then the GVP requests) and returns at once; every
	 * result reaches listener later through callbacks.
	 */
	public final void load(final Context context, final long subscriptionId) {
		// Negative ids stop here. An id of 0 gets through and only fails the later checks that
		// require an id above 0, which leads to showLoading and notifyLiveChannels(null).
		if (listener == null || context == null || subscriptionId < 0) return;
		this.subscriptionId = subscriptionId;

		// Both outcomes go on to load the rights, so a failed user lookup still shows the
		// subscription, only with userType UNKNOWN.
		Analytics.getUserManager().loadUser(new UserCallback() {
			@Override
			public void onGetUserSuccess(User user) {
				userType = user.getUserType();
				userId = user.id;
				
				// The rights callback runs all remaining loading. Which of its two methods fires
				// decides whether real rights or empty lists feed the purchase decision.
				UserRightsCache.loadUserRights(context, new UserRightsCallback() {
					@Override
					public void onRightsUpdated(List<UserRight> l, List<Subscription> s) {
						// An existing list keeps its identity and only its contents change; on the
						// first load a new list is built from l. The subscriptions list below
						// follows the same rule.
						if (userRights != null) {
							userRights.clear();
							userRights.addAll(l);
						} else {
							userRights = new ArrayList<>(l);
						}
						if (subscriptions != null) {
							subscriptions.clear();
							subscriptions.addAll(s);
						} else {
							subscriptions = new ArrayList<>(s);
						}

						// The id stored by the latest load call.
						final long subscriptionId = SubscriptionPurchaseLoader.this.subscriptionId;

						GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();
						// Needs a configured client and an id above 0. This request and the
						// live-channel request further down both start at once and may finish in
						// either order.
						if (gvpConfiguration != null && subscriptionId > 0) {
							// The request names subscriptions by a prefixed id: subscriptionId 42
							// becomes "SUB42", sent as a one-element list.
							String subId = "SUB" + subscriptionId;
							List<String> subIds = new ArrayList<>();
							subIds.add(subId);
							SubscriptionRequest subscriptionRequest = new SubscriptionRequest(gvpConfiguration, subIds);

							// The last argument, 3 * 60 * 60 * 1000, is 10,800,000, the number of
							// milliseconds in three hours; every request in this class gets the
							// same value.
							GVPClient.executeRequest(subscriptionRequest, new GvpRequestListener() {

								@Override
								public void onGvpRequestSuccess(Object result) {
									final List<ItaasSubscription> subscriptionList = (List<ItaasSubscription>) result;

									if (subscriptionList != null && !subscriptionList.isEmpty()) {
										// Only the first element is used, because exactly one id
										// was requested.
										final ItaasSubscription subscription = subscriptionList.get(0);
										if (subscription != null) {
											if (listener != null) {
												listener.showSubscription(subscription);
											}
											// A subscription that passes isNetflixSubscription
											// skips both the rights check and the purchase
											// decision: the view gets an empty channel list and
											// NOT_PURCHASED, together with whatever priceItem
											// already holds.
											if (NetflixUrlOpener.isNetflixSubscription(subscription.id)) {
												if (listener != null) {
													listener.hideLoading();
												}
												
												liveChannels = new ArrayList<>();
												purchaseState = PurchaseState.NOT_PURCHASED;
												if (listener != null) {
													listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
												}
											} else {
												if (subscription != null) {
													if (userRights != null) {
														// The user's offers are loaded first because
														// SubscriptionInfo needs them next to the rights;
														// userRights was just filled above.
														UserOfferLoader.loadUserOffers(Analytics.getContext(), new SubscriptionListener() {
															@Override
															public void onSubscriptionsLoaded(List<ItaasSubscription> allOffers, UserType userType) {
																// The callback parameter userType hides the field,
																// so SubscriptionPurchaseLoader.this is needed to
																// pass the loader's own value; the parameter itself
																// goes unused.
																SubscriptionInfo si = new SubscriptionInfo(subscription, allOffers, userRights, SubscriptionPurchaseLoader.this.userType);
																
																// Each outcome stores purchaseState and priceItem,
																// updates one part of the view, and then sends
																// channels and price again so the combined display
																// matches the new state.
																PurchaseListener purchaseListener = new PurchaseListener() {
																	
																	@Override
																	public void onItemSelected(PriceItem pi) {
																		// Offered but not owned: the price is shown and the
																		// state becomes NOT_PURCHASED, even when pi is null.
																		purchaseState = PurchaseState.NOT_PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onRightPurchased(UserRight ur, PriceItem pi) {
																		// Owned: the right goes to the view through
																		// setUserRight.
																		purchaseState = PurchaseState.PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.setUserRight(ur);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onPurchaseStatusChanged(PurchaseStatusType pst, long arg1, PriceItem pi) {
																		// Owned but being cancelled: the view gets the
																		// status and the right's end date.
																		purchaseState = PurchaseState.CANCELLING;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPurchaseStatus(pst, arg1);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onItemCancelled(PriceItem pi) {
																		// Not available to buy: the price is hidden.
																		purchaseState = PurchaseState.NOT_AFFORDABLE;
																		priceItem = pi;
																		if (listener != null) {
																			listener.hidePrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																};

																// Returning here leaves purchaseState and priceItem
																// unchanged, so the view gets no price update.
																if (si.subscription == null || si.rights == null) return;

																// Must be set before any decision call, because
																// every branch below reaches the purchase listener
																// through si.state.
																si.state = purchaseListener;

																// With no rights the lookup is skipped and
																// foundRight stays null, which takes the not-owned
																// path.
																UserRight foundRight = null;
																if (!si.rights.isEmpty()) {
																	foundRight = UserRightFinder.findByCatalogId(si.subscription.getId(), si.rights);
																}
																// Worked out before the branch because every outcome
																// passes it on, including the already-owned ones.
																PriceItem lowestPriceItem = PriceFormatter.findCheapestRecurring(si.subscription.getPricingModels(), si.userType);

																if (foundRight == null) {
																	// Collects the catalog ids of subscription-type
																	// rights. For example, a subscription right with
																	// catalogItemId 7 plus a right of another type gives
																	// [7].
																	ArrayList<Long> purchasedSubscriptionIds = new ArrayList<>();
																	for (UserRight right : si.rights) {
																		if (right.catalogItemType == CatalogItemType.SUBSCRIPTION.value()) {
																			purchasedSubscriptionIds.add(Long.valueOf(right.catalogItemId));
																		}
																	}
																	// IdChecker.matches weighs this subscription's id
																	// against the owned subscription ids and
																	// si.otherSubscriptions. True leads to the offer
																	// branch; false leads to onItemCancelled.
																	boolean otherCatchUpSubscriptions = IdChecker.matches(si.subscription.id, purchasedSubscriptionIds, si.otherSubscriptions);
																	if(otherCatchUpSubscriptions) {
																		// No recurring price: a PROVISIONINGONLY
																		// subscription is still offered with a null price
																		// (NOT_PURCHASED), while any other purchase type
																		// becomes NOT_AFFORDABLE with a null price.
																		if (lowestPriceItem == null) {
																			if (si.subscription.getPurchaseType() == SubscriptionPurchaseType.PROVISIONINGONLY) {
																				si.state.onItemSelected(null);
																			} else {
																				si.state.onItemCancelled(null);
																			}
																		} else {
																			// A price exists, so the cheapest recurring one is
																			// offered and shown.
																			si.state.onItemSelected(lowestPriceItem);
																		}
																	} else {
																		// No match: the price is hidden through
																		// onItemCancelled even when one was found, which
																		// gives NOT_AFFORDABLE.
																		si.state.onItemCancelled(lowestPriceItem);
																	}
																} else {
																	// The right is owned. Its numeric status picks
																	// either the cancellation view or the plain
																	// purchased view.
																	PurchaseStatusType purchaseStatus = PurchaseStatusType.fromInt(foundRight.statusId);
																	switch (purchaseStatus) {
																	// These three statuses all report the right's
																	// endDate through onPurchaseStatusChanged, which
																	// gives CANCELLING.
																	case PENDING_OB_CANCELLATION:
																	case CANCELLING:
																	case TO_BE_CANCELLED:
																		si.state.onPurchaseStatusChanged(purchaseStatus, foundRight.endDate, lowestPriceItem);
																		break;
																	// Every other status counts as fully owned and gives
																	// PURCHASED.
																	default:
																		si.state.onRightPurchased(foundRight, lowestPriceItem);
																		break;
																	}
																}
															}
															
															@Override
															public void onFailure() {
															}
														});
													}
												}
											}
											
									        // Runs for every non-null subscription, including the
									        // isNetflixSubscription one, so the VOD list loads
									        // alongside the purchase decision.
									        String segmentName = ChannelReferences.getSubscriptionLayout(subscription);
									        
											GvpConfiguration gvpConfig = GvpConfigManager.INSTANCE.getClient();
											if (gvpConfig != null && subscriptionId >= 0) {
												// Recommendations are requested only when the pid
												// request flag is on and the layout name is
												// non-empty; otherwise the subscription's VOD
												// children are fetched. The cast gives the
												// conditional expression the common type GvpRequest.
												GVPClient.executeRequest(GvpConfigManager.INSTANCE.isPidRequestEnabled() && segmentName != null && !segmentName.isEmpty()
														? (GvpRequest) new RecommendVodRequest(gvpConfig, subscriptionId, segmentName, userId)
														: new VodChildrenRequest(gvpConfig, subscriptionId), new GvpRequestListener() {
													
													@Override
													public void onGvpRequestSuccess(Object result) {
														GVPPaginatedList<ItaasVodCatalogItem> asset = (GVPPaginatedList<ItaasVodCatalogItem>) result;
														// A non-empty list is passed through. A null or
														// empty result becomes a new empty list, so the view
														// gets null only on failure.
														if (asset != null && asset.list != null && !asset.list.isEmpty()) {
															notifyVodItems(asset.list, segmentName);
														}
														else {
															notifyVodItems(new ArrayList<ItaasVodCatalogItem>(), segmentName);
														}
													}
													
													@Override
													public void onGvpRequestFailure(GvpException error) {
														// Null tells the view the VOD load failed, as
														// distinct from the empty list above.
														notifyVodItems(null, segmentName);
													}
												}, 3*60*60*1000);
											} else {
												// With no client the view gets null, the same signal
												// as a failed request.
												notifyVodItems(null, segmentName);
											}
										} else {
											// A null first element leaves the loading indicator up
											// through showLoading.
											if (listener != null) {
												listener.showLoading();
											}
										}
									} else {
										// An empty or null response list is handled the same way.
										if (listener != null) {
											listener.showLoading();
										}
									}
								}
								
								@Override
								public void onGvpRequestFailure(GvpException error) {
									// A failed subscription request also ends in showLoading; the
									// live-channel request below is not affected.
									if (listener != null) {
										listener.showLoading();
									}
								}
							}, 3 * 60 * 60 * 1000);
						} else {
							// Reached with no client or with an id of 0.
							if (listener != null) {
								listener.showLoading();
							}
						}
						
						// Checks the raw id rather than the fetched subscription, so it can run
						// without waiting for the subscription request.
						if (!NetflixUrlOpener.isNetflixSubscription(subscriptionId)) {
							GvpConfiguration gvpConfiguration2 = GvpConfigManager.INSTANCE.getClient();
							if (gvpConfiguration2 != null && subscriptionId > 0) {
								// Asks for live channels in pages of RequestConstants.SMALL_LIMIT,
								// with the same three-hour value as the other requests.
								LiveChannelRequest request = new LiveChannelRequest(gvpConfiguration2, subscriptionId, RequestConstants.SMALL_LIMIT);
				
								GVPClient.executePaginated(request, 3 * 60 * 60 * 1000, true, new GvpRequestListener() {
									@Override
									public void onGvpRequestSuccess(Object result) {
										GVPPaginatedList<ItaasLiveChannel> list = (GVPPaginatedList<ItaasLiveChannel>) result;
										if (list != null && list.list != null && !list.list.isEmpty()) {
											// Stored so that a purchase decision arriving later
											// can send these channels along with its price.
											liveChannels = list.list;
										} else {
											liveChannels = new ArrayList<>();
										}
										// The view gets the plain list first, then the combined
										// update with price.
										notifyLiveChannels(liveChannels);
										// If no purchase decision has arrived yet, this sends
										// UNKNOWN and the current priceItem; the later decision
										// sends the channels again.
										if (listener != null) {
											listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
										}
									}
				
									@Override
									public void onGvpRequestFailure(GvpException error) {
										// On failure only showLiveChannels(null) is sent.
										// liveChannels keeps its previous value and no combined
										// update follows.
										notifyLiveChannels(null);
									}
								});
							} else {
								// Same null signal when there is no client or the id is 0.
								notifyLiveChannels(null);
							}
						}

						// Removes this callback from the cache once every request has been
						// started; their results still arrive through their own listeners.
						UserRightsCache.removeListener(this);
					}
					
					@Override
					public void onRightsLoadFailed() {
						// From here on the rights are empty lists. No right can be found, and the
						// owned-id list stays empty, so the decision depends only on
						// IdChecker.matches and the price.
						userRights = new ArrayList<>();
						subscriptions = new ArrayList<>();

						// The id stored by the latest load call.
						final long subscriptionId = SubscriptionPurchaseLoader.this.subscriptionId;

						GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();
						// The same id and client checks as in onRightsUpdated decide between
						// fetching the subscription and showLoading.
						if (gvpConfiguration != null && subscriptionId > 0) {
							String subId = "SUB" + subscriptionId;
							List<String> subIds = new ArrayList<>();
							subIds.add(subId);
							SubscriptionRequest subscriptionRequest = new SubscriptionRequest(gvpConfiguration, subIds);

							GVPClient.executeRequest(subscriptionRequest, new GvpRequestListener() {

								@Override
								public void onGvpRequestSuccess(Object result) {
									final List<ItaasSubscription> subscriptionList = (List<ItaasSubscription>) result;

									if (subscriptionList != null && !subscriptionList.isEmpty()) {
										final ItaasSubscription subscription = subscriptionList.get(0);
										if (subscription != null) {
											if (listener != null) {
												listener.showSubscription(subscription);
											}
											// This branch does not look at rights, so it behaves
											// exactly as when the rights had loaded.
											if (NetflixUrlOpener.isNetflixSubscription(subscription.id)) {
												if (listener != null) {
													listener.hideLoading();
												}
												
												liveChannels = new ArrayList<>();
												purchaseState = PurchaseState.NOT_PURCHASED;
												if (listener != null) {
													listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
												}
											} else {
												if (subscription != null) {
													if (userRights != null) {
														UserOfferLoader.loadUserOffers(Analytics.getContext(), new SubscriptionListener() {
															@Override
															public void onSubscriptionsLoaded(List<ItaasSubscription> allOffers, UserType userType) {
																// userRights was just emptied, so SubscriptionInfo
																// is built with no rights next to the loaded offers.
																SubscriptionInfo si = new SubscriptionInfo(subscription, allOffers, userRights, SubscriptionPurchaseLoader.this.userType);
																
																PurchaseListener purchaseListener = new PurchaseListener() {
																	
																	@Override
																	public void onItemSelected(PriceItem pi) {
																		purchaseState = PurchaseState.NOT_PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onRightPurchased(UserRight ur, PriceItem pi) {
																		purchaseState = PurchaseState.PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.setUserRight(ur);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onPurchaseStatusChanged(PurchaseStatusType pst, long arg1, PriceItem pi) {
																		purchaseState = PurchaseState.CANCELLING;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPurchaseStatus(pst, arg1);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onItemCancelled(PriceItem pi) {
																		purchaseState = PurchaseState.NOT_AFFORDABLE;
																		priceItem = pi;
																		if (listener != null) {
																			listener.hidePrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																};

																// Holds the same guard as above: if SubscriptionInfo
																// gives no subscription or no rights, nothing is
																// decided.
																if (si.subscription == null || si.rights == null) return;

																si.state = purchaseListener;

																UserRight foundRight = null;
																// Nothing is looked up when the rights are empty, so
																// foundRight stays null and the owned and cancelling
																// outcomes are not reached as long as si.rights
																// comes out empty.
																if (!si.rights.isEmpty()) {
																	foundRight = UserRightFinder.findByCatalogId(si.subscription.getId(), si.rights);
																}
																PriceItem lowestPriceItem = PriceFormatter.findCheapestRecurring(si.subscription.getPricingModels(), si.userType);

																if (foundRight == null) {
																	// With empty rights this list stays empty and
																	// IdChecker.matches gets no owned ids.
																	ArrayList<Long> purchasedSubscriptionIds = new ArrayList<>();
																	for (UserRight right : si.rights) {
																		if (right.catalogItemType == CatalogItemType.SUBSCRIPTION.value()) {
																			purchasedSubscriptionIds.add(Long.valueOf(right.catalogItemId));
																		}
																	}
																	// For example, with no price and purchase type
																	// PROVISIONINGONLY, a true result here ends in
																	// onItemSelected(null) and NOT_PURCHASED.
																	boolean otherCatchUpSubscriptions = IdChecker.matches(si.subscription.id, purchasedSubscriptionIds, si.otherSubscriptions);
																	if(otherCatchUpSubscriptions) {
																		if (lowestPriceItem == null) {
																			if (si.subscription.getPurchaseType() == SubscriptionPurchaseType.PROVISIONINGONLY) {
																				si.state.onItemSelected(null);
																			} else {
																				si.state.onItemCancelled(null);
																			}
																		} else {
																			si.state.onItemSelected(lowestPriceItem);
																		}
																	} else {
																		si.state.onItemCancelled(lowestPriceItem);
																	}
																} else {
																	// Reached only if SubscriptionInfo holds a right
																	// even though the loader's rights list is empty.
																	PurchaseStatusType purchaseStatus = PurchaseStatusType.fromInt(foundRight.statusId);
																	switch (purchaseStatus) {
																	case PENDING_OB_CANCELLATION:
																	case CANCELLING:
																	case TO_BE_CANCELLED:
																		si.state.onPurchaseStatusChanged(purchaseStatus, foundRight.endDate, lowestPriceItem);
																		break;
																	default:
																		si.state.onRightPurchased(foundRight, lowestPriceItem);
																		break;
																	}
																}
															}

															@Override
															public void onFailure() {
															}
														});
													}
												}
											}
											
									        // The VOD items load even though the rights failed, so
									        // the catalogue can still show.
									        String segmentName = ChannelReferences.getSubscriptionLayout(subscription);
									        
											GvpConfiguration gvpConfig = GvpConfigManager.INSTANCE.getClient();
											if (gvpConfig != null && subscriptionId >= 0) {
												// The same recommendation-or-children choice as
												// above, keyed on the pid flag and the layout name.
												GVPClient.executeRequest(GvpConfigManager.INSTANCE.isPidRequestEnabled() && segmentName != null && !segmentName.isEmpty()
														? (GvpRequest) new RecommendVodRequest(gvpConfig, subscriptionId, segmentName, userId)
														: new VodChildrenRequest(gvpConfig, subscriptionId), new GvpRequestListener() {
													
													@Override
													public void onGvpRequestSuccess(Object result) {
														GVPPaginatedList<ItaasVodCatalogItem> asset = (GVPPaginatedList<ItaasVodCatalogItem>) result;
														if (asset != null && asset.list != null && !asset.list.isEmpty()) {
															notifyVodItems(asset.list, segmentName);
														}
														else {
															notifyVodItems(new ArrayList<ItaasVodCatalogItem>(), segmentName);
														}
													}
													
													@Override
													public void onGvpRequestFailure(GvpException error) {
														notifyVodItems(null, segmentName);
													}
												}, 3*60*60*1000);
											} else {
												notifyVodItems(null, segmentName);
											}
										} else {
											if (listener != null) {
												listener.showLoading();
											}
										}
									} else {
										if (listener != null) {
											listener.showLoading();
										}
									}
								}
								
								@Override
								public void onGvpRequestFailure(GvpException error) {
									if (listener != null) {
										listener.showLoading();
									}
								}
							}, 3 * 60 * 60 * 1000);
						} else {
							if (listener != null) {
								listener.showLoading();
							}
						}
						
						// The live channels also load without rights; the purchase state they are
						// shown with is whatever the decision above has reached.
						if (!NetflixUrlOpener.isNetflixSubscription(subscriptionId)) {
							GvpConfiguration gvpConfiguration2 = GvpConfigManager.INSTANCE.getClient();
							if (gvpConfiguration2 != null && subscriptionId > 0) {
								LiveChannelRequest request = new LiveChannelRequest(gvpConfiguration2, subscriptionId, RequestConstants.SMALL_LIMIT);
				
								GVPClient.executePaginated(request, 3 * 60 * 60 * 1000, true, new GvpRequestListener() {
									@Override
									public void onGvpRequestSuccess(Object result) {
										GVPPaginatedList<ItaasLiveChannel> list = (GVPPaginatedList<ItaasLiveChannel>) result;
										if (list != null && list.list != null && !list.list.isEmpty()) {
											// A non-empty page replaces the shared list; an empty
											// or null one becomes a new empty list.
											liveChannels = list.list;
										} else {
											liveChannels = new ArrayList<>();
										}
										notifyLiveChannels(liveChannels);
										if (listener != null) {
											listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
										}
									}
				
									@Override
									public void onGvpRequestFailure(GvpException error) {
										notifyLiveChannels(null);
									}
								});
							} else {
								notifyLiveChannels(null);
							}
						}

						// Removed here too, so neither rights outcome runs a second time for this
						// load.
						UserRightsCache.removeListener(this);
					}
				});
			}
			
			@Override
			public void onGetUserFailure(GvpException arg0) {
				// userId is not touched here, so a RecommendVodRequest below carries whatever
				// value the field already held.
				userType = UserType.UNKNOWN;
				
				// The rights still load; only the user type used for pricing is unknown.
				UserRightsCache.loadUserRights(context, new UserRightsCallback() {
					@Override
					public void onRightsUpdated(List<UserRight> l, List<Subscription> s) {
						// Rights are kept and refilled exactly as after a successful user lookup.
						if (userRights != null) {
							userRights.clear();
							userRights.addAll(l);
						} else {
							userRights = new ArrayList<>(l);
						}
						if (subscriptions != null) {
							subscriptions.clear();
							subscriptions.addAll(s);
						} else {
							subscriptions = new ArrayList<>(s);
						}

						// The id stored by the latest load call.
						final long subscriptionId = SubscriptionPurchaseLoader.this.subscriptionId;

						GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();
						// From this point the steps match the user-success path; UNKNOWN goes into
						// SubscriptionInfo and into findCheapestRecurring.
						if (gvpConfiguration != null && subscriptionId > 0) {
							String subId = "SUB" + subscriptionId;
							List<String> subIds = new ArrayList<>();
							subIds.add(subId);
							SubscriptionRequest subscriptionRequest = new SubscriptionRequest(gvpConfiguration, subIds);

							GVPClient.executeRequest(subscriptionRequest, new GvpRequestListener() {

								@Override
								public void onGvpRequestSuccess(Object result) {
									final List<ItaasSubscription> subscriptionList = (List<ItaasSubscription>) result;

									if (subscriptionList != null && !subscriptionList.isEmpty()) {
										final ItaasSubscription subscription = subscriptionList.get(0);
										if (subscription != null) {
											if (listener != null) {
												listener.showSubscription(subscription);
											}
											// The isNetflixSubscription branch ignores the user
											// type and still reports NOT_PURCHASED.
											if (NetflixUrlOpener.isNetflixSubscription(subscription.id)) {
												if (listener != null) {
													listener.hideLoading();
												}
												
												liveChannels = new ArrayList<>();
												purchaseState = PurchaseState.NOT_PURCHASED;
												if (listener != null) {
													listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
												}
											} else {
												if (subscription != null) {
													if (userRights != null) {
														UserOfferLoader.loadUserOffers(Analytics.getContext(), new SubscriptionListener() {
															@Override
															public void onSubscriptionsLoaded(List<ItaasSubscription> allOffers, UserType userType) {
																// The loader's userType here is UNKNOWN, not the
																// userType argument supplied by the offers loader.
																SubscriptionInfo si = new SubscriptionInfo(subscription, allOffers, userRights, SubscriptionPurchaseLoader.this.userType);
																
																PurchaseListener purchaseListener = new PurchaseListener() {
																	
																	@Override
																	public void onItemSelected(PriceItem pi) {
																		purchaseState = PurchaseState.NOT_PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onRightPurchased(UserRight ur, PriceItem pi) {
																		purchaseState = PurchaseState.PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.setUserRight(ur);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onPurchaseStatusChanged(PurchaseStatusType pst, long arg1, PriceItem pi) {
																		purchaseState = PurchaseState.CANCELLING;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPurchaseStatus(pst, arg1);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onItemCancelled(PriceItem pi) {
																		purchaseState = PurchaseState.NOT_AFFORDABLE;
																		priceItem = pi;
																		if (listener != null) {
																			listener.hidePrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																};

																// Without a subscription or rights in
																// SubscriptionInfo the earlier state remains.
																if (si.subscription == null || si.rights == null) return;

																si.state = purchaseListener;

																UserRight foundRight = null;
																if (!si.rights.isEmpty()) {
																	foundRight = UserRightFinder.findByCatalogId(si.subscription.getId(), si.rights);
																}
																// With userType UNKNOWN, the cheapest recurring
																// price is picked for that type, which may differ
																// from the price a known user would see.
																PriceItem lowestPriceItem = PriceFormatter.findCheapestRecurring(si.subscription.getPricingModels(), si.userType);

																// The not-owned path from here on: subscription-type
																// rights are collected and IdChecker.matches decides
																// between offering and hiding the price.
																if (foundRight == null) {
																	ArrayList<Long> purchasedSubscriptionIds = new ArrayList<>();
																	for (UserRight right : si.rights) {
																		if (right.catalogItemType == CatalogItemType.SUBSCRIPTION.value()) {
																			purchasedSubscriptionIds.add(Long.valueOf(right.catalogItemId));
																		}
																	}
																	boolean otherCatchUpSubscriptions = IdChecker.matches(si.subscription.id, purchasedSubscriptionIds, si.otherSubscriptions);
																	if(otherCatchUpSubscriptions) {
																		if (lowestPriceItem == null) {
																			if (si.subscription.getPurchaseType() == SubscriptionPurchaseType.PROVISIONINGONLY) {
																				si.state.onItemSelected(null);
																			} else {
																				si.state.onItemCancelled(null);
																			}
																		} else {
																			si.state.onItemSelected(lowestPriceItem);
																		}
																	} else {
																		si.state.onItemCancelled(lowestPriceItem);
																	}
																} else {
																	// The owned path: the three cancellation statuses
																	// give CANCELLING with the end date, and any other
																	// status gives PURCHASED.
																	PurchaseStatusType purchaseStatus = PurchaseStatusType.fromInt(foundRight.statusId);
																	switch (purchaseStatus) {
																	case PENDING_OB_CANCELLATION:
																	case CANCELLING:
																	case TO_BE_CANCELLED:
																		si.state.onPurchaseStatusChanged(purchaseStatus, foundRight.endDate, lowestPriceItem);
																		break;
																	default:
																		si.state.onRightPurchased(foundRight, lowestPriceItem);
																		break;
																	}
																}
															}
															
															@Override
															public void onFailure() {
															}
														});
													}
												}
											}
											
									        String segmentName = ChannelReferences.getSubscriptionLayout(subscription);
									        
											GvpConfiguration gvpConfig = GvpConfigManager.INSTANCE.getClient();
											if (gvpConfig != null && subscriptionId >= 0) {
												// The recommendation request is sent with userId as
												// it stood, since this path never set it.
												GVPClient.executeRequest(GvpConfigManager.INSTANCE.isPidRequestEnabled() && segmentName != null && !segmentName.isEmpty()
														? (GvpRequest) new RecommendVodRequest(gvpConfig, subscriptionId, segmentName, userId)
														: new VodChildrenRequest(gvpConfig, subscriptionId), new GvpRequestListener() {
													
													@Override
													public void onGvpRequestSuccess(Object result) {
														GVPPaginatedList<ItaasVodCatalogItem> asset = (GVPPaginatedList<ItaasVodCatalogItem>) result;
														if (asset != null && asset.list != null && !asset.list.isEmpty()) {
															notifyVodItems(asset.list, segmentName);
														}
														else {
															notifyVodItems(new ArrayList<ItaasVodCatalogItem>(), segmentName);
														}
													}
													
													@Override
													public void onGvpRequestFailure(GvpException error) {
														notifyVodItems(null, segmentName);
													}
												}, 3*60*60*1000);
											} else {
												notifyVodItems(null, segmentName);
											}
										} else {
											if (listener != null) {
												listener.showLoading();
											}
										}
									} else {
										if (listener != null) {
											listener.showLoading();
										}
									}
								}
								
								@Override
								public void onGvpRequestFailure(GvpException error) {
									if (listener != null) {
										listener.showLoading();
									}
								}
							}, 3 * 60 * 60 * 1000);
						} else {
							if (listener != null) {
								listener.showLoading();
							}
						}
						
						// The live-channel request starts in parallel with the subscription
						// request, as on every other path.
						if (!NetflixUrlOpener.isNetflixSubscription(subscriptionId)) {
							GvpConfiguration gvpConfiguration2 = GvpConfigManager.INSTANCE.getClient();
							if (gvpConfiguration2 != null && subscriptionId > 0) {
								LiveChannelRequest request = new LiveChannelRequest(gvpConfiguration2, subscriptionId, RequestConstants.SMALL_LIMIT);
				
								GVPClient.executePaginated(request, 3 * 60 * 60 * 1000, true, new GvpRequestListener() {
									@Override
									public void onGvpRequestSuccess(Object result) {
										GVPPaginatedList<ItaasLiveChannel> list = (GVPPaginatedList<ItaasLiveChannel>) result;
										if (list != null && list.list != null && !list.list.isEmpty()) {
											liveChannels = list.list;
										} else {
											liveChannels = new ArrayList<>();
										}
										// Sent before the combined update, as on the other paths.
										notifyLiveChannels(liveChannels);
										if (listener != null) {
											listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
										}
									}
				
									@Override
									public void onGvpRequestFailure(GvpException error) {
										notifyLiveChannels(null);
									}
								});
							} else {
								notifyLiveChannels(null);
							}
						}

						// Unregisters this callback once the requests are under way.
						UserRightsCache.removeListener(this);
					}
					
					@Override
					public void onRightsLoadFailed() {
						// User and rights both failed: userType is UNKNOWN and both rights lists
						// are empty, yet the subscription, VOD items and channels are still
						// requested.
						userRights = new ArrayList<>();
						subscriptions = new ArrayList<>();

						// The id stored by the latest load call.
						final long subscriptionId = SubscriptionPurchaseLoader.this.subscriptionId;

						GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();
						// An id of 0 still stops here and falls through to showLoading.
						if (gvpConfiguration != null && subscriptionId > 0) {
							String subId = "SUB" + subscriptionId;
							List<String> subIds = new ArrayList<>();
							subIds.add(subId);
							SubscriptionRequest subscriptionRequest = new SubscriptionRequest(gvpConfiguration, subIds);

							GVPClient.executeRequest(subscriptionRequest, new GvpRequestListener() {

								@Override
								public void onGvpRequestSuccess(Object result) {
									final List<ItaasSubscription> subscriptionList = (List<ItaasSubscription>) result;

									if (subscriptionList != null && !subscriptionList.isEmpty()) {
										final ItaasSubscription subscription = subscriptionList.get(0);
										if (subscription != null) {
											if (listener != null) {
												listener.showSubscription(subscription);
											}
											// The first subscription in the response decides
											// whether the purchase decision is skipped.
											if (NetflixUrlOpener.isNetflixSubscription(subscription.id)) {
												if (listener != null) {
													listener.hideLoading();
												}
												
												liveChannels = new ArrayList<>();
												purchaseState = PurchaseState.NOT_PURCHASED;
												if (listener != null) {
													listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
												}
											} else {
												if (subscription != null) {
													if (userRights != null) {
														UserOfferLoader.loadUserOffers(Analytics.getContext(), new SubscriptionListener() {
															@Override
															public void onSubscriptionsLoaded(List<ItaasSubscription> allOffers, UserType userType) {
																// Built from empty rights and UNKNOWN user type, so
																// only the offers and the price can change the
																// outcome.
																SubscriptionInfo si = new SubscriptionInfo(subscription, allOffers, userRights, SubscriptionPurchaseLoader.this.userType);
																
																PurchaseListener purchaseListener = new PurchaseListener() {
																	
																	@Override
																	public void onItemSelected(PriceItem pi) {
																		purchaseState = PurchaseState.NOT_PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onRightPurchased(UserRight ur, PriceItem pi) {
																		purchaseState = PurchaseState.PURCHASED;
																		priceItem = pi;
																		if (listener != null) {
																			listener.setUserRight(ur);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onPurchaseStatusChanged(PurchaseStatusType pst, long arg1, PriceItem pi) {
																		purchaseState = PurchaseState.CANCELLING;
																		priceItem = pi;
																		if (listener != null) {
																			listener.showPurchaseStatus(pst, arg1);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																	
																	@Override
																	public void onItemCancelled(PriceItem pi) {
																		purchaseState = PurchaseState.NOT_AFFORDABLE;
																		priceItem = pi;
																		if (listener != null) {
																			listener.hidePrice(pi);
																		}
																		if (listener != null) {
																			listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
																		}
																	}
																};

																if (si.subscription == null || si.rights == null) return;

																si.state = purchaseListener;

																UserRight foundRight = null;
																// With an empty rights list the lookup is skipped
																// and the not-owned path follows.
																if (!si.rights.isEmpty()) {
																	foundRight = UserRightFinder.findByCatalogId(si.subscription.getId(), si.rights);
																}
																PriceItem lowestPriceItem = PriceFormatter.findCheapestRecurring(si.subscription.getPricingModels(), si.userType);

																if (foundRight == null) {
																	ArrayList<Long> purchasedSubscriptionIds = new ArrayList<>();
																	for (UserRight right : si.rights) {
																		if (right.catalogItemType == CatalogItemType.SUBSCRIPTION.value()) {
																			purchasedSubscriptionIds.add(Long.valueOf(right.catalogItemId));
																		}
																	}
																	// Each of the three outcomes is reached the same
																	// way: no price and PROVISIONINGONLY gives
																	// NOT_PURCHASED with null, no price otherwise gives
																	// NOT_AFFORDABLE with null, and a price gives
																	// NOT_PURCHASED with that price.
																	boolean otherCatchUpSubscriptions = IdChecker.matches(si.subscription.id, purchasedSubscriptionIds, si.otherSubscriptions);
																	if(otherCatchUpSubscriptions) {
																		if (lowestPriceItem == null) {
																			if (si.subscription.getPurchaseType() == SubscriptionPurchaseType.PROVISIONINGONLY) {
																				si.state.onItemSelected(null);
																			} else {
																				si.state.onItemCancelled(null);
																			}
																		} else {
																			si.state.onItemSelected(lowestPriceItem);
																		}
																	} else {
																		si.state.onItemCancelled(lowestPriceItem);
																	}
																} else {
																	// Entered only if SubscriptionInfo still holds a
																	// right.
																	PurchaseStatusType purchaseStatus = PurchaseStatusType.fromInt(foundRight.statusId);
																	switch (purchaseStatus) {
																	case PENDING_OB_CANCELLATION:
																	case CANCELLING:
																	case TO_BE_CANCELLED:
																		si.state.onPurchaseStatusChanged(purchaseStatus, foundRight.endDate, lowestPriceItem);
																		break;
																	default:
																		si.state.onRightPurchased(foundRight, lowestPriceItem);
																		break;
																	}
																}
															}
															
															@Override
															public void onFailure() {
															}
														});
													}
												}
											}
											
									        String segmentName = ChannelReferences.getSubscriptionLayout(subscription);
									        
											GvpConfiguration gvpConfig = GvpConfigManager.INSTANCE.getClient();
											if (gvpConfig != null && subscriptionId >= 0) {
												// The VOD choice does not depend on the user or the
												// rights, only on the pid flag and the layout name.
												GVPClient.executeRequest(GvpConfigManager.INSTANCE.isPidRequestEnabled() && segmentName != null && !segmentName.isEmpty()
														? (GvpRequest) new RecommendVodRequest(gvpConfig, subscriptionId, segmentName, userId)
														: new VodChildrenRequest(gvpConfig, subscriptionId), new GvpRequestListener() {
													
													@Override
													public void onGvpRequestSuccess(Object result) {
														GVPPaginatedList<ItaasVodCatalogItem> asset = (GVPPaginatedList<ItaasVodCatalogItem>) result;
														if (asset != null && asset.list != null && !asset.list.isEmpty()) {
															notifyVodItems(asset.list, segmentName);
														}
														else {
															notifyVodItems(new ArrayList<ItaasVodCatalogItem>(), segmentName);
														}
													}
													
													@Override
													public void onGvpRequestFailure(GvpException error) {
														notifyVodItems(null, segmentName);
													}
												}, 3*60*60*1000);
											} else {
												notifyVodItems(null, segmentName);
											}
										} else {
											if (listener != null) {
												listener.showLoading();
											}
										}
									} else {
										if (listener != null) {
											listener.showLoading();
										}
									}
								}
								
								@Override
								public void onGvpRequestFailure(GvpException error) {
									if (listener != null) {
										listener.showLoading();
									}
								}
							}, 3 * 60 * 60 * 1000);
						} else {
							if (listener != null) {
								listener.showLoading();
							}
						}
						
						// The channels load regardless of both earlier failures.
						if (!NetflixUrlOpener.isNetflixSubscription(subscriptionId)) {
							GvpConfiguration gvpConfiguration2 = GvpConfigManager.INSTANCE.getClient();
							if (gvpConfiguration2 != null && subscriptionId > 0) {
								LiveChannelRequest request = new LiveChannelRequest(gvpConfiguration2, subscriptionId, RequestConstants.SMALL_LIMIT);
				
								GVPClient.executePaginated(request, 3 * 60 * 60 * 1000, true, new GvpRequestListener() {
									@Override
									public void onGvpRequestSuccess(Object result) {
										GVPPaginatedList<ItaasLiveChannel> list = (GVPPaginatedList<ItaasLiveChannel>) result;
										if (list != null && list.list != null && !list.list.isEmpty()) {
											liveChannels = list.list;
										} else {
											liveChannels = new ArrayList<>();
										}
										// The plain channel list goes out first; the combined
										// update follows, with whatever state has been decided so
										// far.
										notifyLiveChannels(liveChannels);
										if (listener != null) {
											listener.showLiveChannelsWithPrice(purchaseState, liveChannels, priceItem);
										}
									}
				
									@Override
									public void onGvpRequestFailure(GvpException error) {
										notifyLiveChannels(null);
									}
								});
							} else {
								notifyLiveChannels(null);
							}
						}

						// The last step of this path, run after all requests have been started.
						UserRightsCache.removeListener(this);
					}
				});
			}
		});
	}
	
	/**
	 * Sends the channel list as given: a list, possibly empty, after a load, or null after a
	 * failure or a missing client. Nothing is sent when no listener is set.
	 */
	final void notifyLiveChannels(List<ItaasLiveChannel> liveChannels) {
		if (listener != null) {
			listener.showLiveChannels(liveChannels);
		}
	}
	
	/**
	 * Passes the VOD items together with the layout name used for the request choice. Null means
	 * the load failed or there was no client, and an empty list means nothing was found.
	 */
	private void notifyVodItems(List<ItaasVodCatalogItem> vodItems, String layoutName) {
		if (listener != null) {
			listener.showVodCatalog(vodItems, layoutName);
		}
	}
}
