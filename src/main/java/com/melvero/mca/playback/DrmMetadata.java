package com.melvero.mca.playback;

import java.util.Map;

/**
 * What the player reports to YouBora about a stream, and the play session id sent with licence
 * requests.
 */
public class DrmMetadata {
	/** Play session id, sent as X-PlaySessionId with licence requests. */
	public String errorData;
	public String contentTitle;
	public String mediaUrl;
	public String contentId;
	/** Media URL by the hash code of its stream key; see DrmMetadataHasher. */
	public Map<Integer, String> contentIds;
}
