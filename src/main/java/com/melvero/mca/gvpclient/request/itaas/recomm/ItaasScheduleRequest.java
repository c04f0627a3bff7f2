/*
 * Builds a recommendation request over the schedule service by wrapping a ScheduleRequest: the
 * constructor takes that request's URL and parameters, picks the service name from the RecommType,
 * then adds the px_ parameters, an optional User_Id header and the cache key. The short
 * constructor fills in the paging and filter defaults and delegates to the full one. After a
 * response arrives, deliverResult compacts each schedule in place, and getResponseType tells the
 * deserializer which generic type to build.
 */
package com.melvero.mca.gvpclient.request.itaas.recomm;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedListRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.paginated.catalog.ScheduleRequest;

import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * ItaasScheduleRequest instantiates an ITAAS schedule request encapsulating the {@link ScheduleRequest} request.
 * The request consumes the {@link GVPPaginatedList<ItaasSchedule>>} entry.
 *
 */
public class ItaasScheduleRequest extends PaginatedListRequest<ItaasSchedule> {
	
	protected final static String defaultKeyword = null;
	protected final static String defaultCategory = null;
	
	public ItaasScheduleRequest(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String category,
			PxFilter pxFilter, String channelIdSig, String visibilityCode, int offset, int limit) {
		super(parent);

		// The inner request is used only to produce the URL and base parameters; its own object is
		// not kept.
		ScheduleRequest scheduleRequest = new ScheduleRequest(parent, channelId, category, channelIdSig, visibilityCode, offset, limit);
		
		url = scheduleRequest.getUrl();
		serviceName = type.value;
		
		// The header is sent only for a positive userId, so 0 (no recommendation profile) or a
		// negative value omits it.
		if(userId > 0)
			addHeader("User_Id", ""+userId);

		// The inner parameters are copied first, so the px_ entries put below win over any key of
		// the same name.
		Map<String,String> map = scheduleRequest.getParams();
		params.putAll(map);
		params.put("px_uxr", parent.buildResourceKey(userResourceKey));
		// A channelId of 42 gives "CHA42", which buildQuery lower-cases when the query is built,
		// so it is sent as "cha42".
		params.put("px_channel", "CHA" + channelId);
		params.put("px_device_type", String.valueOf(parent.deviceType));
		// When the category matches the PERSONAL sort value, ignoring case, it is also sent as
		// px_order.
		if(category!=null && category.toLowerCase().equals(ItaasSortType.PERSONAL.value().toLowerCase()))
			params.put("px_order", category);
		// A null filter and PX_FILTER_NONE both leave px_filter out; any other constant is sent as
		// its value in decimal.
		if(pxFilter != null) {
			if(pxFilter != PxFilter.PX_FILTER_NONE) {
				params.put("px_filter", ""+pxFilter.value);
			}
		}
		
		// Set last so that getDescription sees the finished URL, parameters and headers.
		cacheKey = getDescription();
	}

	public ItaasScheduleRequest(GvpConfiguration parent, RecommType type, long channelId, String userResourceKey, long userId, String category,
			String channelIdSig) {
		// Defaults: no px_filter, a null visibilityCode, offset 0 and limit 100.
		this(parent, type, channelId, userResourceKey, userId, category, PxFilter.PX_FILTER_NONE, channelIdSig, defaultCategory, 0, 100);
	}
	
	/**
	 * This override makes sure that size-reducing procedures are applied to the delivery object.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(Object object) {
		GVPPaginatedList<ItaasSchedule> webResult = (GVPPaginatedList<ItaasSchedule>)object;
		
		// Each schedule is compacted in place, and a null or empty result does nothing.
		if(webResult != null && webResult.list.size()>0) {
			for(ItaasSchedule itaasSchedule : webResult.list) {
				ItaasSchedule.compactProgramInfo(itaasSchedule);
			}
		}
	}

	/**
	 * This override instructs the client library to supply {@link GVPPaginatedList<ItaasSchedule>} objects to the request handler. 
	 */
	@Override
	public final Type getResponseType() {
		// The anonymous subclass keeps the full generic type at runtime, so the response is read
		// as a GvpResponse wrapping the paginated schedule list.
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasSchedule>>>(){}.getType();
	}

	private static final String tag = "b";
}
