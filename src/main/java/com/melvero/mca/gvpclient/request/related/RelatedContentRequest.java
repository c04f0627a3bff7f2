/*
 * Builds a "relatedcontents" paginated request for the content related to a list of source pids,
 * and compacts each related item in place after the base class has received the result. The two
 * factories are the entry points: createDefault asks for media, actor, director and subtitle
 * relations with a wide field list. createNormal asks only for the public url of media content
 * with url type "Normal" and adds the device types. Both go through the private constructor, which
 * puts only the non-empty optional lists into params and assigns cacheKey once they are all in
 * place.
 */
package com.melvero.mca.gvpclient.request.related;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasRelatedContent;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.ListPaginatedRequest;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class RelatedContentRequest extends ListPaginatedRequest {
   private static final String TAG = "a";

   @SuppressWarnings("unchecked") @Override public final void deliverResult(final Object responseData) {
      final GVPPaginatedList<ItaasRelatedContent> paginatedList = (GVPPaginatedList<ItaasRelatedContent>)responseData;
      // The parent receives the list before the loop below compacts its items.
      super.deliverResult(paginatedList);

      if (paginatedList != null && paginatedList.list != null && paginatedList.list.size() > 0) {
         for (final ItaasRelatedContent each: paginatedList.list) {
            ItaasRelatedContent.compact(each);
         }
      }
   }

   public RelatedContentRequest() {
      super();
   }

   private RelatedContentRequest(final GvpConfiguration config, 
                                       final List<String>     sourcePids, 
                                       final int              limit, 
                                       final String           relationTypes[],
                                       final String           includeAttributes[],
                                       final String           contentTypes[], 
                                       final String           fields[], 
                                       final String           urlType,
                                       final boolean          doInsertDevicetypes)
   {
      // The source pids go to the parent under the parameter name "sourcePids", with a 0 and the
      // page limit.
      super(config, sourcePids, "sourcePids", 0, limit);

      url = "relatedcontents";

      // createNormal passes true and createDefault passes false, so only normal requests carry
      // ca_devicetypes.
      if (doInsertDevicetypes) {
         params.put("ca_devicetypes", config.getCaDeviceTypes());
      }

      // relationTypes may be null, as createNormal passes it. The three arrays checked below are
      // read without a null check, so callers must pass arrays, even if they are empty.
      if (relationTypes != null && relationTypes.length > 0) {
         params.put("relationTypes", ChannelIdParser.joinArray(relationTypes));
      }
      
      if (includeAttributes.length > 0) {
         params.put("includeAttributes", ChannelIdParser.joinArray(includeAttributes));
      }

      if (contentTypes.length > 0) {
         params.put("contentTypes", ChannelIdParser.joinArray(contentTypes));
      }

      if (fields.length > 0) {
         params.put("fields", ChannelIdParser.joinArray(fields));
      }
      
      // A null or empty urlType leaves CA_UrlType out; createDefault passes null.
      if (urlType != null && !urlType.isEmpty()) {
         params.put("CA_UrlType", urlType);
      }

      // Assigned last, after every parameter above has been put.
      cacheKey = getDescription();
   }

   /**
    * Requests media, people and subtitle relations for up to MAX_LIMIT items, with a field list
    * covering stream, DRM, language and description data, and without device types or a url type.
    */
   public static RelatedContentRequest createDefault(final GvpConfiguration config, final List<String> sourcePids) {
      final String relationTypes[] = {
            "media",
            "Actor",
            "Director",
            "subtitle"
      };

      final String includeAttributes[] = {
            "ca_auto",
            "ca_compatibilityType"
      };
      
      final String contentTypes[] = {
            "PER",
            "MED",
            "STL"
      };

      final String fields[] = {
            "publicurl",
            "quality",
            "streamingtype",
            "drmtype",
            "title",
            "url",
            "languageCode",
            "languagelist",
            "shortdescription",
            "mediatype",
            "IsoLanguageCode"
      };

      return new RelatedContentRequest(config, sourcePids, RequestConstants.MAX_LIMIT, relationTypes, includeAttributes, contentTypes, fields, null, false);
   }

   /**
    * Requests only media items of url type "Normal" with their public url, and sends the
    * configured device types.
    */
   public static RelatedContentRequest createNormal(final GvpConfiguration config, final List<String> sourcePids) {
      final String includeAttributes[] = {"ca_devicetypes"};

      final String fields[] = {"publicurl"};

      final String contentTypes[] = {"MED"};

      return new RelatedContentRequest(config, sourcePids, RequestConstants.MAX_LIMIT, null, includeAttributes, contentTypes, fields, "Normal", true);
   }

   @Override public final Type getResponseType() {
      return new TypeReference<GvpResponse<GVPPaginatedList<ItaasRelatedContent>>>() {}.getType();
   }
}
