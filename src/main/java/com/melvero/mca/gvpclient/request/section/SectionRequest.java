/*
 * Builds a paged section-page request on the REC_PAGE service at the "page" path. The superclass
 * receives the page number, and this constructor adds an optional user header and commercial
 * offer, then the UXR, device and compose flags with fixed relation, field and attribute lists.
 * deliverResult passes each returned section to ItaasSection.compact.
 */
package com.melvero.mca.gvpclient.request.section;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedSection;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.PaginatedSectionRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class SectionRequest extends PaginatedSectionRequest<ItaasSection>
{
	private static final String LOG_TAG = "a";

	/**
	 * The cast is unchecked, so a payload that is not a GVPPaginatedSection throws
	 * ClassCastException; null or empty section lists are skipped.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(final Object data)
	{
		final GVPPaginatedSection<ItaasSection> response = (GVPPaginatedSection<ItaasSection>) data;
		if (response != null && response.sections != null && response.sections.size() > 0)
		{
			for (ItaasSection currItem : response.sections)
			{
				ItaasSection.compact(currItem); // NOSONAR
			}
		}
	}

	public SectionRequest()
	{
		super();
	}

	public SectionRequest(GvpConfiguration config, String UXR, long userId, String commercialOffer, int page)
	{
		// Paging is handled by the superclass, so this class sets no limit or offset itself.
		super(config, page);
		this.url = "page";
		this.serviceName = RecommType.REC_PAGE.value;

		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}

		// A null or empty commercialOffer leaves ca_commercialoffer out.
		if (commercialOffer != null && !commercialOffer.isEmpty())
		{
			this.params.put("ca_commercialoffer", commercialOffer);
		}

		params.put("px_uxr", config.buildResourceKey(UXR));
		params.put("px_device_type", String.valueOf(config.deviceType));
		params.put("px_skip_compose", "False");

		String[] includeRelations =
		{ "Genre", "ProductDependencies", "provider" };
		// The three relation names are joined into one includeRelations value.
		params.put("includeRelations", ChannelIdParser.join(includeRelations));

		// The field list covers series, season, availability and description values that the
		// search requests do not ask for.
		String[] fields =
		{ "pid", "distributor", "SeriesId", "SeasonId",
		  "CommercializationType", "title",
		  "duration", "releasedate",
		  "year", "AgeRatingPid", "description", "shortdescription",
		  "availableuntil", "Start", "End", "LiveProgramPid", "liveChannelPid",
		  "images.Cover", "images.VideoFrame", "images.Banner", "images.PortraitArt" };
		params.put("fields", ChannelIdParser.join(fields));
		// Unlike the searches, which set CA_RequiresPin to "False" as a parameter, this request
		// lists CA_RequiresPin under includeAttributes.
		params.put("includeAttributes", "CA_RequiresPin");

		// The cache key is taken last, after every parameter and header has been set.
		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<GVPPaginatedSection<ItaasSection>>>() {}.getType();
	}
}
