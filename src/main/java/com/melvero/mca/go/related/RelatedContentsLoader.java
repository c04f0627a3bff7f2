/*
 * Fetches related VoD items for a content's detail view and delivers them to a weakly held
 * listener. loadRelated reads the shared config manager and builds either a recommendation
 * request, when recommendations are enabled, or a plain catalog search; both are sorted by
 * publication date, newest first, and sized by the configured detail count. sendRequest runs the
 * request, drops the current product from the answer, trims it to that count and passes it to the
 * listener. The caller must set listenerRef before calling loadRelated, because every success or
 * error clears it. LoadRelatedUserCallback lets a user lookup start the load, with or without a
 * user.
 */
package com.melvero.mca.go.related;

import com.melvero.mca.go.common.config.AdsConfig;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.vod.catalog.listener.VodCatalogListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.config.Global;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.CatalogSortType;
import com.melvero.mca.gvpclient.model.type.SortOrder;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.search.VodCatalogSearchRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.recsearch.RecommendationSearchRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class in charge of managing the related contents requests.
 */
public class RelatedContentsLoader {

	/** Class logging tag. */
	private static final String TAG = "a";
	/**
	 * Passed to both request types in the same argument position, so either branch sends the same
	 * genre field.
	 */
	private static final String[] genreFilter = new String[]{"Genre"};
	/**
	 * Held weakly so a pending request does not keep the listener alive; it is set to null after
	 * each result, so each assignment serves one request.
	 */
	public WeakReference<VodCatalogListener> listenerRef;

	public RelatedContentsLoader() {}

	/** Lista de propiedades que queremos en las request. */
	final String[] requestFields = new String[]{
			"pid", "title",
			"duration", "CommercializationType",
			"distributor", "releasedate", "images.Cover",
			"images.VideoFrame", "images.LandscapeCover", "images.Banner",
			"images.PortraitArt", // vod
			"AgeRatingPid"
	};
	/**
	 * Shared by the recommendation and the catalog search requests.
	 */
	final String[] relatedFilters = new String[]{"ProductDependencies", "Genre", "provider"};
	/**
	 * Launches related contents request.
	 */
	public final void loadRelated(String contentTitle, String currentProductID, ItaasContentType[] contentTypeArray, User user)
	{
		GvpConfiguration client = GvpConfigManager.INSTANCE.getClient();

		// With no client no request is sent, and the listener gets onCatalogError at once.
		if (client == null) {
			notifyError();
			return;
		}

		String sortKey = ChannelIdParser.buildSortKey(ItaasSortType.fromCatalogSortType(CatalogSortType.PUBLICATION_DATE), SortOrder.DESCENDING);
		// The same configured count also caps the delivered list in the success callback.
		int detailRecomNumber = GvpConfigManager.INSTANCE.getDetailRecomNumber();

		if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
			// -1 is sent as the user id when no user is known, for example after a failed user
			// lookup.
			final long userId = (user != null) ? user.id : -1;
			Global global = ((AdsConfig) GvpConfigManager.INSTANCE).getGlobal();
			// Falls back to "VOD_SIMILAR" when the global config, its recomm block or the
			// uxrVoDSimilar value is null.
			String algorithm = global != null && global.recomm != null && global.recomm.uxrVoDSimilar != null ?
					global.recomm.uxrVoDSimilar : "VOD_SIMILAR";
			RecommendationSearchRequest recomRequest = new RecommendationSearchRequest(client, RecommType.RECOMM, contentTypeArray,
					contentTitle,sortKey,genreFilter,requestFields, relatedFilters, PxFilter.PX_FILTER_NONE, algorithm, currentProductID, userId,
					(user != null) ? user.commercialOffer : null, detailRecomNumber);
			sendRequest(recomRequest, currentProductID);

		} else {
			// The catch-up product types are sent only when catch-up is enabled; otherwise the
			// filter is null.
			String[] productFilter = GvpConfigManager.INSTANCE.isCatchupEnabled() ? RequestConstants.CATCHUP_TYPES : null;
			VodCatalogSearchRequest searchRequest = new VodCatalogSearchRequest(client, contentTypeArray, contentTitle, sortKey,
					genreFilter, requestFields, productFilter, relatedFilters, (user != null) ? user.commercialOffer : null, detailRecomNumber);

			sendRequest(searchRequest, currentProductID);
		}
	}

	/**
	 * Executes the given request.
	 * 
	 * @param request the request to be executed
	 */
	private void sendRequest(GvpRequest<GVPPaginatedList<ItaasVodCatalogItem>> request, final String currentProductID)
	{
		GVPClient.executeRequest(request, new GvpRequestListener<GVPPaginatedList<ItaasVodCatalogItem>>() {
			@Override
			public final void onGvpRequestSuccess(GVPPaginatedList<ItaasVodCatalogItem> response) {

				String message = "[onGvpRequestSuccess] related contents size:" + response.list.size();
				VodCatalogListener listener = (listenerRef != null) ? listenerRef.get() : null;

				if (listener != null){
					// Exclude the current product and cap the list to the configured size
					List<ItaasVodCatalogItem> finalList = new ArrayList<>();
					for (ItaasVodCatalogItem item : response.list) {
						// Drops the product being viewed, so the list never offers the current
						// content. With a cap of 5 and 6 results, one of them the current pid, 5
						// are kept; without it, 6 remain and the next step trims them to 5.
						if (!item.pid.equals(currentProductID)) {
							finalList.add(item);
						}
					}
					if (finalList.size() > GvpConfigManager.INSTANCE.getDetailRecomNumber()) {
						// Copying the sublist keeps only the first N items in a standalone list
						// instead of a view of the longer one.
						finalList = new ArrayList<>(finalList.subList(0, GvpConfigManager.INSTANCE.getDetailRecomNumber()));
					}
					listener.onCatalogLoaded(finalList);
				}
				// Cleared even when the listener was already collected, so a later result never
				// reaches an old listener.
				listenerRef = null;
			}

			@Override
			public final void onGvpRequestFailure(GvpException exception) {
				// Failures follow the same path as a missing client: report through the listener,
				// then clear it.
				notifyError();
			}
		}, 10800000L); // 3 hours
	}

	/**
     * Notifies error to the listener.
     */
    private void notifyError()
    {
    	VodCatalogListener listener = (listenerRef != null) ? listenerRef.get() : null;
    	if (listener != null) {
			listener.onCatalogError();
		}

    	listenerRef = null;
    }

    /**
     * Callback for the user request.
     */
    public static final class LoadRelatedUserCallback implements UserCallback
    {
        /** The content id to be sent in the related contents request. */
        final String contentId;

        /** The pid to be excluded in the related contents request. */
        final String excludedPid;

        /** The {@link ItaasContentType}s to be sent in the related contents request. */
        final ItaasContentType[] types;

        /** The {@link RelatedContentsLoader} instance. */
        final RelatedContentsLoader loader;

        /**
         * Keeps the load arguments until the user lookup reports back.
         */
        public LoadRelatedUserCallback(RelatedContentsLoader loader, String contentId, String excludedPid, ItaasContentType[] types)
        {
            this.loader = loader;
            this.contentId = contentId;
            this.excludedPid = excludedPid;
            this.types = types;
        }

        /*
         * (non-Javadoc)
         * @see com.melvero.mca.go.user.callbacks.UserCallback#onUserError(com.melvero.mca.gvpclient.throwables.gvp.GvpException)
         */
        @Override
        public final void onGetUserFailure(GvpException exception)
        {
            // A failed user lookup still loads related contents, only without user id or
            // commercial offer; contentId goes in as the title and excludedPid as the product to
            // exclude.
            loader.loadRelated(contentId, excludedPid, types, null);
        }

        /*
         * (non-Javadoc)
         * @see com.melvero.mca.go.user.callbacks.UserCallback#onUserLoaded(com.melvero.mca.gvpclient.model.User)
         */
        @Override
        public final void onGetUserSuccess(User user)
        {
            loader.loadRelated(contentId, excludedPid, types, user);
        }
    }
}
