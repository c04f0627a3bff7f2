/*
 * Links a source item to a related content item. compact derives a numeric id from the nested
 * content pid and a relation type from the relation text.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

public class ItaasRelatedContent {
	@Key("Relation")
	public String relation;
	
	@Key("SourcePid")
	public String sourcePid;
	
	@Key("Content")
	public ItaasContent content;

	/**
	 * Not mapped from JSON; only compact sets it.
	 */
	public long id;
	
	public ItaasRelatedContentType type;
	
	public static void compact(ItaasRelatedContent obj) {
		if (obj.content != null && obj.content.pid != null) {
			String pid = obj.content.pid;
	
			// Every "_EXTCTH" is removed before parsing, so "123_EXTCTH" is parsed as "123".
			if (pid.contains("_EXTCTH")) {
				pid = obj.content.pid.replaceAll("_EXTCTH", "");
			}
			obj.id = ChannelIdParser.parseId(pid);
			obj.type = ItaasRelatedContentType.fromString(obj.relation);
		}
	}
	
	@Override
	public String toString() {
		return "ItaasRelatedContent [relation=" + relation + ", sourcePid=" + sourcePid
				+ " ,content="+ this.content + "]";
	}
}
