/*
 * Searches movies and series in the VOD catalog and compacts each hit in place. Callers normally
 * use one of two factories. createFiltered adds genre and provider relations and chooses the
 * catch-up or the regular commercialization types. create asks only for product dependencies and
 * "networkcatchup" items. The main constructor adds relations, commercialization types and fields
 * to the SearchRequest parameters and assigns cacheKey again.
 */
package com.melvero.mca.gvpclient.request.search;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class VodCatalogSearchRequest extends SearchRequest {
   private static final String TAG = "d";

   @SuppressWarnings("unchecked") @Override public final void deliverResult(final Object responseData) {
      final GVPPaginatedList<ItaasVodCatalogItem> paginatedList = (GVPPaginatedList<ItaasVodCatalogItem>)responseData;

      if (paginatedList != null && paginatedList.list != null && paginatedList.list.size() > 0) {
         for (final ItaasVodCatalogItem each: paginatedList.list) {
            ItaasVodCatalogItem.compact(each);
         }
      }
   }

   public VodCatalogSearchRequest() {
      super();
   }

   public VodCatalogSearchRequest(final GvpConfiguration config, final ItaasContentType contentTypes[], final String searchTerm, final String sortCriteria, 
         final String searchFields[], final String fields[], final String commercializationTypes[], final String includeRelations[], 
         final String commercialOffer, final int limit)
   {
      // Turns suggestions off and uses the default subscriptions (null) and priority 0.
      this(config, contentTypes, searchTerm, sortCriteria, searchFields, fields, commercializationTypes, includeRelations, false, commercialOffer, defaultSubscriptions, 0, limit);
   }
   
   public VodCatalogSearchRequest(final GvpConfiguration config, final ItaasContentType contentTypes[], final String searchTerm, final String sortCriteria, 
         final String searchFields[], final String fields[], final String commercializationTypes[], 
         final String includeRelations[], final boolean withSuggestions, final String commercialOffer, final String subscriptions, 
         final int priority, final int limit)
   {
      super(config, contentTypes, searchTerm, sortCriteria, searchFields, withSuggestions, commercialOffer, subscriptions, priority, limit);

      params.put("includeRelations", ChannelIdParser.joinArray(includeRelations));

      // A null or empty array leaves the parameter out; the types are joined with "|" as
      // separator, while the other lists go through joinArray.
      if (commercializationTypes != null && commercializationTypes.length > 0) {
         params.put("ca_commercializationtype", ChannelIdParser.joinArrayWithSeparator(commercializationTypes, "|"));
      }

      params.put("fields", ChannelIdParser.joinArray(fields));

      // Assigned again because the parent computed its key before these parameters were added.
      cacheKey = getDescription();
   }

   @Override public final Type getResponseType() {
      return new TypeReference<GvpResponse<GVPPaginatedList<ItaasVodCatalogItem>>>() {}.getType();
   }
   
   public static VodCatalogSearchRequest createFiltered(final GvpConfiguration config,final String searchTerm, final String searchFields[], 
         final String sortCriteria, final boolean withSuggestions, final String commercialOffer, final String subscriptions, final boolean onlyCatchup, final int priority, final int limit) 
   {
      final ItaasContentType contentTypes[] = {
            ItaasContentType.MOVIE, ItaasContentType.SERIE
      };

      final String includeRelations[] = {
            "ProductDependencies",
            "Genre",
            "provider"
      };

      // onlyCatchup chooses RequestConstants.CATCHUP_TYPES, and otherwise
      // RequestConstants.CONTENT_TYPES is used.
      final String commercializationTypes[] = onlyCatchup ? RequestConstants.CATCHUP_TYPES : RequestConstants.CONTENT_TYPES;

      final String fields[] = {
            "pid",
            "title",
            "duration",
            "CommercializationType",

            "images.Banner",

            "images.Cover",
            "images.LandscapeCover",
            "images.PortraitArt"
      };

      return new VodCatalogSearchRequest(config, contentTypes, searchTerm, sortCriteria,searchFields, 
            fields, commercializationTypes, includeRelations, withSuggestions, commercialOffer, subscriptions, priority, limit);
   }

   public static VodCatalogSearchRequest create(final GvpConfiguration config, final String searchTerm, final String searchFields[], 
         final String sortCriteria, final boolean withSuggestions, final String commercialOffer, final String subscription, final int priority, final int limit) 
   {
      final ItaasContentType contentTypes[] = {
            ItaasContentType.MOVIE, ItaasContentType.SERIE
      };

      final String includeRelations[] = {
            "ProductDependencies"
      };

      // Fixed to the single type "networkcatchup", unlike createFiltered, which takes its types
      // from RequestConstants.
      final String commercializationTypes[] = {
            "networkcatchup"
      };

      final String fields[] = {
            "releasedate",
            "distributor",
            "pid",
            "title",
            "CommercializationType",

            "images.VideoFrame",
            "images.Banner"
      };

      return new VodCatalogSearchRequest(config, contentTypes, searchTerm, sortCriteria,searchFields, 
            fields, commercializationTypes, includeRelations, withSuggestions, commercialOffer, subscription, priority, limit);
   }
}
