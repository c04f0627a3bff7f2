/*
 * Builds a paginated "pagedschedules" request for the live programme schedules of a list of
 * channels between two UTC times, and compacts each returned schedule item in place when the
 * result is delivered. Every public constructor chains into the private one, which fills the
 * inherited params map with the time window, attribute and field lists, ordering and the channel
 * pid list, then installs a delayed retry policy. A caller-supplied cache key drives
 * getDescription. appendParams leaves startTime out of the parameter text it builds.
 */
package com.melvero.mca.gvpclient.request.paged;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.paginated.ListPaginatedRequest;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.DateFormatUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PagedScheduleRequest extends ListPaginatedRequest<ItaasSchedule> {
   private static final String TAG = "a";
   /**
    * Stays 0 after the no-argument constructor, while the convenience constructors pass -1;
    * toString uses buildKey only when this is positive and otherwise shows the inherited cacheKey.
    */
   private long requestCacheKey = 0;

   /**
    * Casts the result to a list of schedules and runs compactProgramInfo on each item in place; a
    * null result, a null inner list or an empty list leaves nothing to do.
    */
   @SuppressWarnings("unchecked") @Override public final void deliverResult(final Object responseData) {
      final GVPPaginatedList<ItaasSchedule> paginatedList = (GVPPaginatedList<ItaasSchedule>)responseData;

      if (paginatedList != null && paginatedList.list != null && paginatedList.list.size() > 0) {
         for (final ItaasSchedule each: paginatedList.list) {
            ItaasSchedule.compactProgramInfo(each);
         }
      }
   }

   public PagedScheduleRequest() {
      super();
   }

   private PagedScheduleRequest(final GvpConfiguration config, final List<Long> channelIds, final long requestCacheKey,
         final long startTimeUtc, final long endTimeUtc, final boolean isSheduleRequiredForLiveChannels, final int limit)
   {
      // The channel ids are joined with the "LCH" prefix and passed to the parent together with
      // the parameter name "liveChannelPids", a 0 and the page limit.
      super(config, ChannelIdParser.joinPids(channelIds, true, "LCH"), "liveChannelPids", 0, limit);

      this.requestCacheKey = requestCacheKey;
      url = "pagedschedules";

      if (config != null) {
         params.put("ca_devicetypes", config.getCaDeviceTypes());
      }

      // The times are stored as the decimal text of the given longs; toString later appends "000"
      // before formatting, so an endTimeUtc of 1500 is sent as "1500" and formatted from
      // "1500000".
      params.put("endTime", String.valueOf(endTimeUtc));
      params.put("filterAvailability", "False");

      final String includeAttributes[] = {
            "CA_ProgramTypeId",
            "CA_CpvrDisable", // cPVR parameter
            "CA_ChannelMaps",
            "ca_blackout_target",
            "ca_blackout_areas",
            "ca_descriptors"
      };
      // The six attribute names become one parameter value through joinArray, as the field list
      // below does.
      params.put("includeAttributes", ChannelIdParser.joinArray(includeAttributes));

      params.put("includeRelations", "Genre");

      params.put("liveChannelPids", ChannelIdParser.joinPidsWithPrefix(channelIds, "LCH", true));
      params.put("orderBy", "DateStart");
      params.put("startTime", String.valueOf(startTimeUtc));

      final String fields[] = {
            "pid",
            "liveChannelPid",
            "ChannelName",
            "EpgSerieId",
            "Start",
            "End",
            "LiveProgramPid",
            "title",
            "description",
            "shortdescription",
            "AgeRatingPid",
            "EpgNetworkDvr",
            "images.VideoFrame",
            "images.Banner",
            "seasonnumber",
            "ForbiddenTechnology"
      };
      params.put("fields", ChannelIdParser.joinArray(fields));

      // The four-argument and byte-limit constructors always pass true here, so only the
      // six-argument constructor can skip the channel map filter.
      if (isSheduleRequiredForLiveChannels) {
         addChannelMapFilter();
      }
      
      params.put("ca_devicetypes", config.getCaDeviceTypes());

      // Uses the inherited maxRetries with a delay argument of 250; setPriority(0) later replaces
      // this policy.
      setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
   }
   /**
    * Uses no cache key (-1), requests the channel map filter and takes RequestConstants.MAX_LIMIT
    * as the page size.
    */
   public PagedScheduleRequest(final GvpConfiguration config,
                                     final List<Long>       channelIds, 
                                     final long             startTimeUtc, 
                                     final long             endTimeUtc)
   {
      this(config, channelIds, -1, startTimeUtc, endTimeUtc, true);
   }

   public PagedScheduleRequest(final GvpConfiguration config, final List<Long> channelIds, final long requestCacheKey,
         final long startTimeUtc, final long endTimeUtc, final boolean isLoadingVisibleChannels)
   {
      this(config, channelIds, requestCacheKey, startTimeUtc, endTimeUtc, isLoadingVisibleChannels, RequestConstants.MAX_LIMIT);
   }

   /**
    * The limit is a byte, so it is widened to an int no larger than 127 before it reaches the
    * private constructor.
    */
   public PagedScheduleRequest(final GvpConfiguration config,
         final List<Long>       channelIds, 
         final long             startTimeUtc, 
         final long             endTimeUtc,
         final byte    limit) 
   {
      this(config, channelIds, -1, startTimeUtc, endTimeUtc, true, limit);
   }
   
   /**
    * The description comes only from requestCacheKey through buildKey and does not depend on the
    * parameters.
    */
   @Override public final String getDescription() {
      return buildKey(requestCacheKey);
   }

   // every parameter except startTime
   @Override public final void appendParams(final StringBuilder stringBuilder) {
      // Each entry is written as "key=value&", or as "key&" when the value is null, so the text
      // always ends in '&'; for example endTime 1500 alone gives "endTime=1500&". Because
      // startTime is skipped, two requests that differ only in start time produce the same text.
      for (final String p: params.keySet()) {
         if (!p.equals("startTime")) {
            stringBuilder.append(p);
            final String value = params.get(p);
            if (value != null) {
               stringBuilder.append('=');
               stringBuilder.append(value);
            }
            stringBuilder.append('&');
         }
      }
   }

   @Override public final Type getResponseType() {
      return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>() {}.getType();
   }

   @Override public void setPriority(final int priority) {
      super.setPriority(priority);
      // Priority 0 swaps in a policy with 10 retries and the same 250 delay argument, replacing
      // the one set by the constructor.
      if (priority == 0) {
         setRetryPolicy(new DelayedRetryPolicy(10, 250L));
      }
   }

   /**
    * Builds a short readable form: the time parameters are rendered as dates, and the channel list
    * is reduced to its count and its first and last entries.
    */
   @Override public String toString(){
      String fields = "";
      String params = "";
      for (final String p: this.params.keySet()) {
         if (p.equals("startTime")) {
            fields += ", startTime=" + DateFormatUtils.format(this.params.get(p) + "000");
         }
         else
         if (p.equals("endTime")) {
            fields += ", endTime=" + DateFormatUtils.format(this.params.get(p) + "000");
         }
         else {
            if (!params.isEmpty()) {
               params += ", ";
            }
            if (p.equals("liveChannelPids")) {
               // A value "a,b,c" splits into three entries and is shown as "(3)[a..c]"; a single
               // entry is shown without the "..".
               final String[] pids = this.params.get(p).split(",");
               String first = pids[0];
               if (pids.length > 1) {
                  first += ".." + pids[pids.length - 1];
               }
               params += p + "=" + "(" + pids.length + ")[" + first + "]";
            }
            else {
               params += p + "=" + this.params.get(p);
            }
         }
      }

      // The key shown is buildKey(requestCacheKey) when that key is positive, otherwise the
      // inherited cacheKey.
      return url + fields + ", " + params 
                     + ", " + "requestCacheKey=" + ((requestCacheKey > 0) ? buildKey(requestCacheKey) : cacheKey);
   }
   
}
