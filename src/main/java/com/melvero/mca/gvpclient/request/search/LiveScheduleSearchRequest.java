/*
 * Searches live schedules only and compacts each returned schedule item in place. The constructor
 * fixes the content type to LIVESCHEDULE and adds the genre relation, a schedule field list, the
 * blackout attributes and the channel map filter to the SearchRequest parameters. It then assigns
 * cacheKey again so the key is taken after those additions.
 */
package com.melvero.mca.gvpclient.request.search;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class LiveScheduleSearchRequest extends SearchRequest {
   private static final String TAG = "b";

   /**
    * A null result, a null inner list or an empty list leaves nothing to compact.
    */
   @SuppressWarnings("unchecked") @Override public final void deliverResult(final Object responseData) {
      final GVPPaginatedList<ItaasSchedule> paginatedList = (GVPPaginatedList<ItaasSchedule>)responseData;

      if (paginatedList != null && paginatedList.list != null && paginatedList.list.size() > 0) {
         for (final ItaasSchedule each: paginatedList.list) {
            ItaasSchedule.compactProgramInfo(each);
         }
      }
   }

   public LiveScheduleSearchRequest() {
      super();
   }

   public LiveScheduleSearchRequest(final GvpConfiguration config, final String searchTerm, final String sortCriteria, 
         final String searchFields[], final boolean withSuggestions, final String commercialOffer, final String subscriptions,
         final int priority, final int limit)
   {
      super(config, new ItaasContentType[] {ItaasContentType.LIVESCHEDULE}, searchTerm, sortCriteria, searchFields, withSuggestions, 
            commercialOffer, subscriptions, priority, limit);

      params.put("includeRelations", "Genre");

      final String fields[] = {
            "pid",
            "title",
            
            "Start",
            "End",
            "LiveProgramPid",
            "liveChannelPid",
            "ChannelName",

            "images.Cover",
            "images.VideoFrame",
            "images.Banner",
            "images.PortraitArt", 
            
            "AgeRatingPid",
            "ForbiddenTechnology"
      };
      // The field list includes the programme timing and channel fields that compactProgramInfo is
      // applied to.
      params.put("fields", ChannelIdParser.joinArray(fields));

      final String includeAttributes[] = {
            "ca_blackout_target",
            "ca_blackout_areas"
      };
      params.put("includeAttributes", ChannelIdParser.joinArray(includeAttributes));

      addChannelMapFilter();

      // Taken again because the parent assigned cacheKey before this constructor added its
      // parameters.
      cacheKey = getDescription();
   }

   @Override public final Type getResponseType() {
      return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>() {}.getType();
   }
}
