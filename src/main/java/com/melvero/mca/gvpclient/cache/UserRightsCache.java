/*
 * Holds the signed-in user's rights, and the subscriptions derived from them, in static fields and
 * delivers them to registered callbacks. loadUserRights registers the callback and asks
 * UserTimestampService about changes since the stored timestamp. Its SyncController hands back
 * cached data on refresh and loads on clearCache only when nothing is cached. On setLastSyncTime
 * it stores the new timestamp and reloads unless a load is running. Loading signs in a trusted
 * device, gives anonymous sessions empty lists and otherwise fetches paginated rights.
 * loadingRights stops a second fetch from starting, and each result or failure goes to every
 * registered listener.
 */
package com.melvero.mca.gvpclient.cache;

import android.content.Context;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.UserTimestamps;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.repositories.user.SyncController;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.user.GetUserRightsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.UserTimestampService;

import java.util.ArrayList;
import java.util.List;

public class UserRightsCache {

	static String TAG = "h";

	/**
	 * Null means not loaded. Anonymous sessions get an empty list instead, which counts as loaded.
	 */
	static List<UserRight> userRights;
	static List<Subscription> subscriptions;
	static boolean loadingRights;
	/**
	 * A callback stays registered after it has been notified, until removeListener or clear is
	 * called.
	 */
	static ArrayList<UserRightsCallback> listeners;

	/**
	 * Zero after clear; passed to setSince so the timestamp service can compare against the last
	 * sync.
	 */
	private static long rightsTimestamp;

	/**
	 * Returns everything to the never-loaded state, so the next loadUserRights fetches again with
	 * a since value of 0.
	 */
	public static void clear() {
		subscriptions = null;
		userRights = null;
		rightsTimestamp = 0;
		loadingRights = false;
		listeners = null;
	}

	public static void removeListener(UserRightsCallback listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public static void loadUserRights(final Context context, final UserRightsCallback callback) {

		// A null context or null callback returns before anything is registered.
		if (context == null) {
			return;
		}

		if (callback == null) {
			return;
		}

		String message = "[getUserRights] " + callback;

		if (listeners == null) {
			listeners = new ArrayList<UserRightsCallback>();
		}

		// Registered before the sync starts so this callback receives notifyListeners results;
		// adding the same callback twice makes it notified twice.
		listeners.add(callback);

		UserTimestampService.getInstance()
				.setSince(rightsTimestamp)
				.setType(UserTimestamps.UserTimestampType.RIGHTS)
				.execute(new SyncController() {

                    @Override
                    public void refresh() {
                        // Hands back the cached fields as they are, which may be null if nothing
                        // has loaded yet.
                        callback.onRightsUpdated(userRights, subscriptions);
                    }

					@Override
					public void clearCache() {
						
						// Loads only when either list is missing; otherwise only this callback
						// gets the cached data.
						if (subscriptions == null || userRights == null) {

							// While a load runs, the callback registered above is still served
							// when that load calls notifyListeners.
							if (loadingRights == false) {

								GVPClient.signInTrustedDevice(context, new GvpSessionListener() {

									@Override
									public void onSessionReady(GvpSession session) {

										// Anonymous sessions get empty user rights.
										if(session.isAnonymousSession()) {
											// Empty lists rather than null, so a later clearCache
											// serves them from cache without signing in again.
											userRights = new ArrayList<UserRight>();
											subscriptions = new ArrayList<Subscription>();
											notifyListeners(userRights, subscriptions);
										}
										else {
											// Set before the request and reset in both of its
											// callbacks.
											loadingRights = true;
											GVPClient.executePaginated(new GetUserRightsRequest(session,
													TokenRequest.getDefaultPageSize()), -1, true, new GvpRequestListener() {

												@Override
												public void onGvpRequestSuccess(Object response) {

													@SuppressWarnings("unchecked")
													GVPPaginatedList<UserRight> data = (GVPPaginatedList<UserRight>) response;
													String successMessage = "[getUserRights.onGvpRequestSuccess] userRights[" + data + "]";

													loadingRights = false;
													userRights = new ArrayList<UserRight>();
													// Subscriptions are derived from the same new list,
													// so both fields reflect one response.
													userRights.addAll(data.list);

													subscriptions = toSubscriptions(userRights);
													
													notifyListeners(userRights, subscriptions);
												}

												@Override
												public void onGvpRequestFailure(GvpException error) {
													loadingRights = false;
													if (listeners != null && !listeners.isEmpty()) {
														// Iterates over a copy so a listener can call
														// removeListener during notification without
														// breaking the loop.
														ArrayList<UserRightsCallback> listenersCopy = new ArrayList<UserRightsCallback>(listeners);

														for (UserRightsCallback listener : listenersCopy) {
															listener.onRightsLoadFailed();
														}
													}
												}
											});
										}
									}

									@Override
									public void onSessionError(GvpException exception) {
										if (listeners != null && !listeners.isEmpty()) {
											ArrayList<UserRightsCallback> listenersCopy = new ArrayList<UserRightsCallback>(listeners);

											for (UserRightsCallback listener : listenersCopy) {
												listener.onRightsLoadFailed();
											}
										}
									}

								});
							}
						}
						else {
							callback.onRightsUpdated(userRights, subscriptions);
						}
					}
					
					@Override
					public void setLastSyncTime(long timestamp) {
						
						// Stored before fetching, so the next setSince uses it even if this fetch
						// fails.
						rightsTimestamp = timestamp;

						// Unlike clearCache, this path reloads even when cached lists exist.
						if (loadingRights == false) {

							GVPClient.signInTrustedDevice(context, new GvpSessionListener() {

								@Override
								public void onSessionReady(GvpSession session) {

									// Anonymous sessions get empty user rights.
									if(session.isAnonymousSession()) {
										userRights = new ArrayList<UserRight>();
										subscriptions = new ArrayList<Subscription>();
										notifyListeners(userRights, subscriptions);
									}
									else {
										loadingRights = true;
										GVPClient.executePaginated(new GetUserRightsRequest(session,
												TokenRequest.getDefaultPageSize()), -1, true, new GvpRequestListener() {

											@Override
											public void onGvpRequestSuccess(Object response) {

												@SuppressWarnings("unchecked")
												GVPPaginatedList<UserRight> data = (GVPPaginatedList<UserRight>) response;
												String successMessage = "[getUserRights.onGvpRequestSuccess] userRights[" + data + "]";

												loadingRights = false;
												userRights = new ArrayList<UserRight>();
												userRights.addAll(data.list);

												subscriptions = toSubscriptions(userRights);
												
												notifyListeners(userRights, subscriptions);
											}

											@Override
											public void onGvpRequestFailure(GvpException error) {
												loadingRights = false;
												if (listeners != null && !listeners.isEmpty()) {
													ArrayList<UserRightsCallback> listenersCopy = new ArrayList<UserRightsCallback>(listeners);

													for (UserRightsCallback listener : listenersCopy) {
														listener.onRightsLoadFailed();
													}
												}
											}
										});
									}
								}

								@Override
								public void onSessionError(GvpException exception) {
									if (listeners != null && !listeners.isEmpty()) {
										ArrayList<UserRightsCallback> listenersCopy = new ArrayList<UserRightsCallback>(listeners);

										for (UserRightsCallback listener : listenersCopy) {
											listener.onRightsLoadFailed();
										}
									}
								}

							});
						}
					}
				});
	}

	/**
	 * Builds the subscriptions from the user rights of subscription type.
	 * 
	 * @param userRights
	 * @return List<Subscription>
	 */
	public static List<Subscription> toSubscriptions(List<UserRight> userRights) {
		// Never returns null; null or empty input gives an empty list.
		List<Subscription> userSubscriptions = new ArrayList<Subscription>();

		if (userRights != null && !userRights.isEmpty()) {
			for (UserRight userRight : userRights) {
				// Only rights of subscription type are kept. For example, three rights of which
				// one has that type give one Subscription built from its catalogItemId.
				if (userRight.catalogItemType == CatalogItemType.SUBSCRIPTION.value()) {
					userSubscriptions.add(new Subscription(userRight.catalogItemId));
				}
			}
		}

		return userSubscriptions;
	}

	/**
	 * Notifies listeners about change in user rights.
	 * 
	 * @param userRights2
	 * @param subscriptions2
	 */
	static void notifyListeners(List<UserRight> userRights2, List<Subscription> subscriptions2) {
		// Works on a copy for the same reason as the failure loops: listeners may remove
		// themselves while being called.
		if (listeners != null && !listeners.isEmpty()) {
			ArrayList<UserRightsCallback> listenersCopy = new ArrayList<UserRightsCallback>(listeners);

			for (UserRightsCallback listener : listenersCopy) {
				listener.onRightsUpdated(userRights2, subscriptions2);
			}
		}
	}
}
