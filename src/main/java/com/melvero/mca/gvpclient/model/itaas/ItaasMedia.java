/*
 * Maps one media entry from a parsed JSON response onto the shared Media model. The @Key fields
 * receive the raw text, and compact converts it into the inherited id, drm, quality, playType,
 * type, mediaUrl and languages. Run compact after parsing and before reading those inherited
 * fields, which otherwise keep whatever they already held.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Language;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.MediaUrl;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItaasMedia extends Media {
	
	@Key("Pid")
	public String pid;
	
	@Key("Title")
	public String title;
	
	@Key("Quality")
	public String qualityStr;
	
	@Key("StreamingType")
	public String streamingTypeStr;
	
	@Key("DRMType")
	public String drmTypeStr;
	
	@Key("LanguageList")
	public String languageStrList;
	
	@Key("PublicUrl")
	public String publicUrl;
	
	@Key("MediaType")
	public String mediaTypeStr;
	
	@Override
	public String toString() {
		return "ItaasMedia [pid=" + pid + ", title=" + title + ", quality=" + qualityStr + ", streamingType="
				+ streamingTypeStr + ", drmType=" + drmTypeStr + ", languageList=" + languageStrList + ", mediaType=" + mediaTypeStr + "]";
	}
	
	/**
	 * Does nothing when pid is null, so an entry without a pid keeps its inherited fields
	 * unchanged. Each text field is turned into a number through the matching fromString and its
	 * int value.
	 */
	public static void compact(ItaasMedia itaasMedia) {
		if (itaasMedia.pid != null) {		
			itaasMedia.id = ChannelIdParser.parseId(itaasMedia.pid);
			itaasMedia.drm = ItaasDrmType.fromString(itaasMedia.drmTypeStr).getIntValue();			
			itaasMedia.mediaUrl = new MediaUrl();
			itaasMedia.mediaUrl.url = itaasMedia.publicUrl;			
			itaasMedia.quality = ItaasQualityType.fromString(itaasMedia.qualityStr).getIntValue();	
			itaasMedia.playType = ItaasStreamingType.fromString(itaasMedia.streamingTypeStr).getIntValue();
			itaasMedia.type = MovieType.fromString(itaasMedia.mediaTypeStr).value();
			
			// When the list text is null or empty, languages is not assigned at all rather than
			// set to an empty list.
			if (itaasMedia.languageStrList != null && !itaasMedia.languageStrList.isEmpty()) {
				// The pattern removes only the spaces around each comma, so "en , es" gives "en"
				// and "es", while spaces before the first code or after the last one stay.
				List<String> languageList = Arrays.asList(itaasMedia.languageStrList.split("\\s*,\\s*"));				
				itaasMedia.languages = new ArrayList<Language>();
				for (String languageStr : languageList) {
					Language language = new Language();
					language.code = languageStr;
					itaasMedia.languages.add(language);
				}
			}			
		}	
	}
}
