package com.melvero.mca.drm.model;

import com.melvero.mca.playlist.type.TrackType;

public final class Track implements Comparable {

	/**
     * Id of track
     */
    public int id;
    
    /**
     * Order of track
     */
    public int order;
    
    /**
     * Name of track
     */
    public String name;
    
    /**
     * Language of track
     */
    public String language;
    
    /**
     * Mime type of track
     */
    public String mimeType;
    
    /**
     * Bitrate of track
     */
    public int bitrate;
    
    public TrackType mediaType;

	/**
	 * Tracks sort by ascending order. A non-Track argument throws ClassCastException.
	 */
	@Override
	public final int compareTo(Object other) {
		Track otherTrack = (Track)other;
		return this.order - otherTrack.order;
	}
	
	@Override
	public final String toString() {
		// name, mimeType and mediaType are left out of this text.
		return "Track [id=" + this.id + ", order=" + this.order + ", language=" + this.language + ", bitrate=" + this.bitrate + "]";
	}

}
