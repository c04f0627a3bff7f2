/*
 * Holds the parameters shared by every search request against the "search" endpoint. The
 * constructor joins the content types by their value, fixes the pin and availability flags, and
 * adds the sort order, commercial offer and subscriptions only when they are given. It then
 * assigns cacheKey and sets priority 0. The subclasses add their own relations and fields
 * afterwards and assign cacheKey again.
 */
package com.melvero.mca.gvpclient.request.search;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.PaginatedRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class SearchRequest<T> extends PaginatedRequest<T> {
   /**
    * Both defaults are null, so a caller passing them sends neither ca_commercialoffer nor
    * ca_subscriptions.
    */
   protected static final String defaultCommercialOffer = null; 
   protected static final String defaultSubscriptions   = null;

   private static final String TAG = "c";

   public SearchRequest() {
      super();
   }

   public SearchRequest(final GvpConfiguration config, final ItaasContentType contentTypes[], final String searchTerm, final String sortCriteria, final String searchFields[],
         final boolean withSuggestions, final String commercialOffer, final String subscriptions, final int priority, final int limit)
   {
      super(config, priority, limit);

      url = "search";

      // A null array leaves contentTypes out; otherwise each type contributes its value() string
      // to the joined list.
      if (contentTypes != null) {
         final List<String> stringList = new ArrayList<>();
         for (final ItaasContentType each : contentTypes) {
            stringList.add(each.value());
         }
         params.put("contentTypes", ChannelIdParser.joinList(stringList, true));
      }

      params.put("CA_RequiresPin",       "False");
      params.put("enableSuggestions",    String.valueOf(withSuggestions)); 
      params.put("filterAvailability",   "True");

      // A null or empty sort criterion leaves orderBy out.
      if (sortCriteria != null && !sortCriteria.isEmpty()) {
         params.put("orderBy", sortCriteria);
      }

      params.put("searchfields",         ChannelIdParser.joinArray(searchFields));
      params.put("term",                 searchTerm);
      params.put("cachetime",            getCacheTimeParam());
      params.put("ca_devicetypes",       config.getCaDeviceTypes());

      if (commercialOffer != null && !commercialOffer.isEmpty()) {
         params.put("ca_commercialoffer", commercialOffer);
      }

      // Only null is skipped here, so an empty subscriptions string is still sent, whereas an
      // empty commercial offer is dropped.
      if (subscriptions != null) {
         params.put("ca_subscriptions", subscriptions);
      }

      cacheKey = getDescription();

      setPriority(0);
   }

   /**
    * Uses a raw GVPPaginatedList; each subclass overrides this with its own item type.
    */
   @Override public Type getResponseType() {
      return new TypeReference<GvpResponse<GVPPaginatedList>>() {}.getType();
   }
}
