package com.melvero.mca.drm.model;

import com.melvero.mca.playlist.type.StreamingFormat;

/**
 * Plain holder of a stream's DRM data, format, URL and display strings. All fields are public and
 * can be changed after construction.
 */
public final class MediaSource {
	public StreamingFormat format;
	public String url;
	public DrmData type;
	public String title;
	public String label;
	
	/**
	 * Constructor con label y Titulo nulos
	 * @param type
	 * @param format
	 * @param url
	 */
	public MediaSource(DrmData type, StreamingFormat format, String url) {
		this.type = type;
		this.format = format;
		this.url = url;
	}
	
	/**
	 * Constructor.
	 * @param type
	 * @param format
	 * @param url
	 * @param title
	 * @param label
	 */
	public MediaSource(DrmData type, StreamingFormat format, String url, String title, String label) {
		this.type = type;
		this.format = format;
		this.title = title;
		this.label = label;
		this.url = url;
	}
}
