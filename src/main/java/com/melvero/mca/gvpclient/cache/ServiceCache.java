/*
 * Caches service titles by pid and, for subscriptions that have product dependencies, the first
 * dependency pid and the subscription itself. Two chained paginated requests fill these maps, and
 * the subscription request starts only after the service request succeeds. Capability checks look
 * for a service whose title equals a ServiceTypeName value. The Amazon hard bundle lookups walk
 * from title to service pid to subscription through the maps. isLoaded needs all three maps to be
 * non-empty, and it gates both reloading and findAmazonHardBundle.
 */
package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasService;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.ServiceRequest;
import com.melvero.mca.gvpclient.request.contents.SubscriptionRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.HashMap;

public class ServiceCache {

	public static final String TAG = "g";

	/**
	 * Key is the service pid and value is its title; the capability checks compare titles against
	 * ServiceTypeName.value() strings.
	 */
	private static HashMap<String, String> servicesByPid = new HashMap<String, String>();

	/**
	 * ItaasSubscription.pid mapped to its first dependency pid, and to the ItaasSubscription itself.
	 */
	static HashMap<String, String> subscriptionDependencies = new HashMap<String, String>();
	/**
	 * Holds only subscriptions that have at least one dependency, so its keys match those of
	 * subscriptionDependencies.
	 */
	static HashMap<String, ItaasSubscription> subscriptionsByPid = new HashMap<String, ItaasSubscription>();

	public static void loadServices(final GvpConfiguration configuration) {
		// A reload happens whenever any map is empty. If no subscription has dependencies, the
		// dependency maps stay empty and every call fetches again.
		if (!ServiceCache.isLoaded()) {
			String message = "[getAllServicesFromItaas] " + configuration;
			// Cleared before the request; if the request fails, the map stays empty and the hasX
			// checks return false.
			servicesByPid.clear();
			GVPClient.executePaginated(new ServiceRequest(configuration, RequestConstants.SMALL_LIMIT), -1L, true, new GvpRequestListener() {

				@Override
				public void onGvpRequestSuccess(Object response) {
					@SuppressWarnings("unchecked")
					GVPPaginatedList<ItaasService> data = (GVPPaginatedList<ItaasService>) response;

					if (data.list != null && data.list.size() > 0) {
						for (ItaasService itaasService : data.list) {
							servicesByPid.put(itaasService.pid, itaasService.title);
						}
					}
					
					// Once services are loaded, load the subscription relations.
					String relationsMessage = "[getSubsAndServicesRelations] " + configuration;

					// Cleared only once services have arrived, so the dependency maps are rebuilt
					// together with the service titles they point to.
					subscriptionDependencies.clear();
					subscriptionsByPid.clear();
					// Runs even when the service list came back empty.
					GVPClient.executePaginated(new SubscriptionRequest(configuration, RequestConstants.SMALL_LIMIT), -1L, true, new GvpRequestListener() {

						@Override
						public void onGvpRequestSuccess(Object response) {

							@SuppressWarnings("unchecked")
							GVPPaginatedList<ItaasSubscription> subsData = (GVPPaginatedList<ItaasSubscription>) response;

							// Cache dependencies
							if (subsData.list != null && subsData.list.size() > 0) {
								for (ItaasSubscription subs : subsData.list) {
									
									if (subs.relations != null
											&& subs.relations.productDependenciesPids != null
											&& !subs.relations.productDependenciesPids.isEmpty()) {

										// Only the first dependency is cached.
										subscriptionDependencies.put(subs.pid, subs.relations.productDependenciesPids.get(0));
										subscriptionsByPid.put(subs.pid, subs);
									}
								}
							}
						}

						@Override
						public void onGvpRequestFailure(GvpException error) {
						}
					});
				}

				@Override
				public void onGvpRequestFailure(GvpException error) {
				}
			});
		}
	}

	private static boolean isLoaded() {
		return !servicesByPid.isEmpty() && !subscriptionDependencies.isEmpty() && !subscriptionsByPid.isEmpty();
	}

	public static boolean hasAdvancedTv() {
		return !servicesByPid.isEmpty() && servicesByPid.containsValue(ServiceTypeName.ADVANCED_TV.value());
	}

	public static boolean hasLiveTv() {
		return !servicesByPid.isEmpty() && servicesByPid.containsValue(ServiceTypeName.LIVE_TV.value());
	}

	public static boolean hasCPvr() {
		return !servicesByPid.isEmpty() && servicesByPid.containsValue(ServiceTypeName.C_PVR.value());
	}

	public static boolean hasNPvr() {
		return !servicesByPid.isEmpty() && servicesByPid.containsValue(ServiceTypeName.N_PVR.value());
	}

	/**
	 * Clears the cached services and subscription dependencies.
	 */
	public static void clearCaches() {
		// subscriptionsByPid is left as is. isLoaded still reports false because the other two
		// maps are now empty, so the next loadServices call reloads and clears it.
		if (servicesByPid != null) {
			servicesByPid.clear();
		}
		if (subscriptionDependencies != null) {
			subscriptionDependencies.clear();
		}
	}

	public static boolean isAmazonHardBundleSubscription(ItaasSubscription subscription) {

		boolean isAmazonHardBundle = false;
		ServiceTypeName amazonHardBundleService = ServiceTypeName.AMAZON_HARD_BUNDLE;

		if (subscription != null
				&& subscription.relations != null
				&& subscription.relations.productDependenciesPids != null
				&& !subscription.relations.productDependenciesPids.isEmpty()
				&& !subscriptionDependencies.isEmpty()
				&& !servicesByPid.isEmpty()) {

			// Checks each dependency
			for (String dependencyPid : subscription.relations.productDependenciesPids) {
				// Each dependency pid of the given subscription is looked up as a subscription
				// pid, and that subscription's first dependency is then used as a service pid.
				// Missing keys yield null, which never equals the service value. For example,
				// dependencies [S1], with S1 mapped to X and X titled as the hard bundle, give
				// true.
				String servicePid = subscriptionDependencies.get(dependencyPid);
				String serviceName = servicesByPid.get(servicePid);

				if (amazonHardBundleService.value().equals(serviceName)) {
					isAmazonHardBundle = true;
					break;
				}
			}
		}

		return isAmazonHardBundle;
	}

	/**
	 * Find Amazon Hard Bundle. 
	 * 
	 * We iterate all services in the map and finds the pid for the service type. 
	 * Then we iterate all dependencies looking for the pid found in previous step.
	 * Finally we obtain the subscription id. 
	 * 
	 * @return
	 */
	public static EditorialItem findAmazonHardBundle() {

		EditorialItem amazonHardBundle = null;
		String pidService = null;
		String pidSubs = null;
		
		ServiceTypeName amazonHardBundleService = ServiceTypeName.AMAZON_HARD_BUNDLE;

		// An UNKNOWN type would only match a title equal to its own value, so the search is
		// skipped.
		if (isLoaded() && amazonHardBundleService != ServiceTypeName.UNKNOWN) {

			// HashMap iteration order is unspecified, so if several services share the title,
			// which pid is chosen is not fixed.
			for (String pid : servicesByPid.keySet()) {
				String serviceType = servicesByPid.get(pid);
				if (serviceType.equals(amazonHardBundleService.value())) {
					pidService = pid;
					break;
				}
			}
		}

		if (pidService != null) {

			if (isLoaded() && pidService != null && !pidService.isEmpty()) {

				// Also takes the first match in map order when several subscriptions depend on the
				// same service.
				for (String subscriptionPid : subscriptionDependencies.keySet()) {
					String servicePid = subscriptionDependencies.get(subscriptionPid);
					if (servicePid.equals(pidService)) {
						pidSubs = subscriptionPid;
						break;
					}
				}
			}

			if (pidSubs != null) {
				amazonHardBundle = subscriptionsByPid.get(pidSubs);
			}
		}

		return amazonHardBundle;
	}

}
