/*
 * Runs a catalog search over movies, series and live schedules, then completes each hit according
 * to whether it is live. Live hits go through ItaasSchedule.compactProgramInfo. Other hits get
 * their id, type, genres and subscriptions derived from their pid and relations. The static create
 * builds the content-type, relation and field lists and passes them to the private constructor,
 * which adds them on top of the SearchRequest parameters and assigns cacheKey again. createDefault
 * is create with suggestions off, the default subscriptions and priority 0.
 */
package com.melvero.mca.gvpclient.request.search;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.GenreCache;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.ContentTypeResolver;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class GenericCatalogSearchRequest extends SearchRequest {
   private static final String TAG = "a";

   @SuppressWarnings("unchecked") @Override public final void deliverResult(final Object responseData) {
      final GVPPaginatedList<ItaasGenericCatalogItem> paginatedList = (GVPPaginatedList<ItaasGenericCatalogItem>)responseData;

      if (paginatedList != null && paginatedList.list != null && paginatedList.list.size() > 0) {
         for (final ItaasGenericCatalogItem each: paginatedList.list) {
            // The branch depends on each item's own isLive(), so one result list can mix programme
            // entries and catalog entries.
            if (each.isLive()) {
               ItaasSchedule.compactProgramInfo(each);
            }
            else {
               // The id and type both come from the pid: parseChannelId gives the id and
               // ContentTypeResolver the type.
               each.id             = ChannelIdParser.parseChannelId(each.pid);
               each.type           = ContentTypeResolver.resolve(each.pid);

               // Genres are looked up in GenreCache by the related genre pids, and subscriptions
               // are parsed from the product dependency pids; both stay null when the item has no
               // relations.
               each.genres         = each.relations != null ? GenreCache.getGenresByPids(each.relations.genrePids)                                   : null;   
               each.subscriptions  = each.relations != null ? ChannelIdParser.parseChannelIds(each.relations.productDependenciesPids)               : null;
            } 

         }
      }
   }

   public GenericCatalogSearchRequest() {
      super();
   }

   private GenericCatalogSearchRequest(final GvpConfiguration  config, 
                                       final ItaasContentType  contentTypes[], 
                                       final String            searchTerm,
                                       final String            sortCriteria,
                                       final String            searchFields[],
                                       final String            fields[],
                                       final String            includeRelations[],
                                       final boolean           withSuggestions,
                                       final String            commercialOffer,
                                       final String            subscriptions,
                                       final int               priority,
                                       final int               limit)
   {
      // The parent fills the shared search parameters and assigns cacheKey before the parameters
      // added below exist.
      super(config, contentTypes, searchTerm, sortCriteria, searchFields, withSuggestions, commercialOffer, subscriptions, priority, limit);

      params.put("includeRelations", ChannelIdParser.joinArray(includeRelations));
      params.put("fields", ChannelIdParser.joinArray(fields));

      final String includeAttributes[] = {
            "ca_blackout_target",
            "ca_blackout_areas"
      };
      params.put("includeAttributes", ChannelIdParser.joinArray(includeAttributes));

      addChannelMapFilter();

      // Assigned again so the key is taken after the relations, fields, attributes and channel map
      // filter have been added.
      cacheKey = getDescription();
   }


   @Override public final Type getResponseType() {
      return new TypeReference<GvpResponse<GVPPaginatedList<ItaasGenericCatalogItem>>>() {}.getType();
   }
   
   public static GenericCatalogSearchRequest createDefault(final GvpConfiguration config, final String searchTerm, final String searchFields[], 
         final String sortCriteria, final String commercialOffer, final int limit) 
   {
      return create(config, searchTerm, searchFields, sortCriteria, false, commercialOffer, defaultSubscriptions, 0, limit);
   }

   public static GenericCatalogSearchRequest create(final GvpConfiguration  config,
                                                    final String            searchTerm, 
                                                    final String            searchFields[],
                                                    final String            sortCriteria,
                                                    final boolean           withSuggestions,
                                                    final String            commercialOffer,
                                                    final String            subscriptions,
                                                    final int               priority,
                                                    final int               limit) 
   {
      // Asks for live schedules together with movies and series, which is why deliverResult has to
      // handle both kinds of item.
      final ItaasContentType  contentTypes[] = {
            ItaasContentType.MOVIE, ItaasContentType.SERIE, ItaasContentType.LIVESCHEDULE
      };

      final String  includeRelations[] = {
            "ProductDependencies",
            "Genre",
            "provider"
      };

      // Mixes catalog fields such as duration and release date with schedule fields such as Start,
      // End and ChannelName, so both kinds of hit come back with the data deliverResult and
      // callers read.
      final String fields[] = {
            "pid",
            "title",
            "duration",
            "CommercializationType",
            "distributor",
            "releasedate",
            
            "Start",
            "End",
            "LiveProgramPid",
            "liveChannelPid",
            "ChannelName",

            "images.Cover",
            "images.VideoFrame", 
            "images.LandscapeCover",
            "images.Banner",
            "images.PortraitArt",
            
            "AgeRatingPid"
      };

      return new GenericCatalogSearchRequest(config, contentTypes, searchTerm, sortCriteria,searchFields, 
            fields, includeRelations, withSuggestions, commercialOffer, subscriptions, priority, limit);
   }
}
