/*
 * Maps a parsed subtitle onto the shared Subtitle model. compact builds a Language from the code,
 * the ISO code and the title, then copies the URL and subtitle type into the inherited url and
 * extension. Entries without a pid are left unconverted.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Language;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

public class ItaasSubtitle extends Subtitle {
	
	@Key("Pid")
	public String pid;
	
	@Key("Title")
	public String title;
	
	@Key("ShortDescription")
	public String shortDescription;
	
	@Key("AgeRatingPid")
	public String ageRatingPid;
	
	@Key("Description")
	public String description;
	
	@Key("AvailableUntil")
	public long availableUntil;
	
	@Key("LanguageCode")
	public String languageCode;
	
	@Key("IsoLanguageCode")
	
	public String isoLanguageCode;
	@Key("SubtitleType")
	
	public String subtitleType;
	
	/**
	 * Raw URL from JSON; compact copies it into the inherited url.
	 */
	@Key("Url")
	public String urlItaas;
	
	@Key("Personal")
	public String personal;
	
	
	@Override
	public String toString() {
		// Prints the inherited url, which matches urlItaas only after compact has run.
		return "ItaasSubtitle [pid=" + pid + ", title=" + title + ", shortDescription=" + shortDescription + ", ageRatingPid="
				+ ageRatingPid + ", description=" + description + ", availableUntil=" + availableUntil + ", languageCode="+ languageCode 
				+ ", isoLanguageCode=" + isoLanguageCode + ", subtitleType=" + subtitleType + ", url=" + url + ", personal=" + personal + "]";
	}
	
	public static void compact(ItaasSubtitle itaasSubtitle) {
		if (itaasSubtitle.pid != null) {
			itaasSubtitle.id = ChannelIdParser.parseId(itaasSubtitle.pid);
			
			
			// A new Language is created on each call, replacing any earlier one. The subtitle
			// title also serves as the language title.
			itaasSubtitle.language = new Language();
			itaasSubtitle.language.code = itaasSubtitle.languageCode;
			itaasSubtitle.language.isoCode = itaasSubtitle.isoLanguageCode;
			itaasSubtitle.language.title = itaasSubtitle.title;

			itaasSubtitle.url = itaasSubtitle.urlItaas;
			// The extension is taken from the subtitle type field.
			itaasSubtitle.extension = itaasSubtitle.subtitleType;
		}
	}
}
