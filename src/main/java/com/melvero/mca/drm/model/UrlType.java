/*
 * Classifies a URL by case-insensitive substring tests and gives each kind an integer code, which
 * for MANIFEST_URL and the fragment kinds differs from the constant's ordinal.
 */
package com.melvero.mca.drm.model;

public enum UrlType {
	VIDEO_URL (1),
	AUDIO_URL(2),
	TEXT_URL (3),

	MANIFEST_URL (0),
	UNKNOWN_TYPE_URL(4),
	NOT_VALID_URL(5);

	final int code;

	UrlType(int code) {
		this.code = code;
	}

	@Override
	public final String toString() {
		return this.name();
	}
	
	/**
	 * Get UrlType from Url.
	 */
	public static UrlType fromUrl(String url) {
		if (url != null && !url.isEmpty()) {
			if (url.toLowerCase().indexOf("fragments") > -1) {
				// The checks run in the order video, audio, text, so "fragments/video_audio" gives
				// VIDEO_URL; a fragments URL with none of the three words falls through to
				// NOT_VALID_URL.
				if (url.toLowerCase().indexOf("video") > -1)
					return VIDEO_URL;
				
				if (url.toLowerCase().indexOf("audio") > -1)
					return AUDIO_URL;
				
				if (url.toLowerCase().indexOf("text") > -1)
					return TEXT_URL;
			}
			
			else if (url.toLowerCase().indexOf("manifest") > -1)
				return MANIFEST_URL;
			
			else
				return UNKNOWN_TYPE_URL;
		}
		
		return NOT_VALID_URL;
	}
}
