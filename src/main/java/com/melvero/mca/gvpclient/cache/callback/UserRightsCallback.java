package com.melvero.mca.gvpclient.cache.callback;

import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;

import java.util.List;

/**
 * Listener of the user's rights and subscriptions as UserRightsCache loads them.
 */
public interface UserRightsCallback {
    void onRightsUpdated(List<UserRight> rights, List<Subscription> subscriptions);

    void onRightsLoadFailed();
}
