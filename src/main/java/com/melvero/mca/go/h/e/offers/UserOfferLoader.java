/*
 * Loads the subscription offers that fit the current user. It fetches the user through Analytics,
 * then builds a subscription request from the user's type and commercial offer and runs it as a
 * paginated request. The results and the user type go to the listener. A failure in either the
 * user fetch or the request calls onFailure. A null context, null user or missing client
 * configuration ends the flow without calling the listener at all.
 */
package com.melvero.mca.go.h.e.offers;

import android.content.Context;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.callbacks.SubscriptionListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.SubscriptionByUserTypeRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;

public class UserOfferLoader {
    static final String TAG = "a";

    public static void loadUserOffers(Context context, final SubscriptionListener listener) {
        if(context != null) {
            Analytics.getInstance().fetchUser(new UserCallback() {
                @Override
                public void onGetUserSuccess(final User user) {
                    // Type and commercial offer are read inside the callback because the request
                    // can only be built once the user has arrived.
                    if (user != null) {
                        final UserType type = user.getUserType();
                        String commercialOffer = user.commercialOffer;
                        GvpConfiguration config = GvpConfigManager.INSTANCE.getClient();

                        if (config != null) {
                            // The request asks for only the small page limit of offers for this
                            // user type and commercial offer. The flag passed with the cache time
                            // to executePaginated is forwarded unchanged.
                            SubscriptionByUserTypeRequest request = new SubscriptionByUserTypeRequest(
                                    config, RequestConstants.SMALL_LIMIT, type, commercialOffer);

                            // in-memory cache time: 3 hours
                            GVPClient.executePaginated(request, 10800000L, true, new GvpRequestListener() {
                                @Override
                                public void onGvpRequestSuccess(Object data) {
                                    GVPPaginatedList subscriptions = (GVPPaginatedList) data;
                                    // A null result, a null inner list and an empty list are all
                                    // reported as a new empty list, so the listener never receives
                                    // null. The type captured from the user is still passed along.
                                    if (subscriptions != null && subscriptions.list != null && !subscriptions.list.isEmpty()) {
                                        listener.onSubscriptionsLoaded(subscriptions.list, type);
                                    } else {
                                        listener.onSubscriptionsLoaded(new ArrayList(), type);
                                    }
                                }

                                @Override
                                public void onGvpRequestFailure(GvpException exception) {
                                    // Request failures and user fetch failures both reach the same
                                    // onFailure call, so the listener cannot tell them apart.
                                    listener.onFailure();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onGetUserFailure(GvpException exception) {
                    listener.onFailure();
                }
            });
        }
    }
}
