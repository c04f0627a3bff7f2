/*
 * Groups one subscription with its other subscriptions, the user's rights and the user type; every
 * field except state is final.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.go.subscription.PurchaseListener;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.UserType;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionInfo {

	public final ItaasSubscription subscription;
	public final List<ItaasSubscription> otherSubscriptions;
	public final List<UserRight> rights;
	public final UserType userType;
	public PurchaseListener state;

	public SubscriptionInfo(ItaasSubscription subscription, List<ItaasSubscription> otherSubscriptions, List<UserRight> rights, UserType userType) {
		this.subscription = subscription;
		this.otherSubscriptions = otherSubscriptions;
		// Rights are copied into a new list, so later changes to the caller's list don't reach it.
		// null stays null, while otherSubscriptions is kept as passed.
		this.rights = (rights == null) ? null : new ArrayList<UserRight>(rights);
		this.userType = userType;
	}
}
