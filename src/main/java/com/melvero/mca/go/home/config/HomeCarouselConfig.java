/*
 * Reads the home carousel limits once, when the class initializes, from the configured Android key
 * values. If a setting is missing or equals -1, it falls back to 20 carousels and 40 contents per
 * carousel. Any other value, including 0, is used as given.
 */
package com.melvero.mca.go.home.config;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues;

public final class HomeCarouselConfig {

	/** Maximum number of home carousels. */
	public static final int CAROUSEL_COUNT;

	/** Maximum number of contents per home carousel. */
	public static final int CONTENTS_COUNT;

	static {
		int carousels = -1;
		AndroidKeyValues orgValues = GvpConfigManager.INSTANCE.getAndroidKeyValues();
		if (orgValues != null && orgValues.defaultSettings != null) {
			carousels = orgValues.defaultSettings.homeCarouselNumber;
		}

		int contents = -1;
		orgValues = GvpConfigManager.INSTANCE.getAndroidKeyValues();
		if (orgValues != null && orgValues.defaultSettings != null) {
			contents = orgValues.defaultSettings.homeCarouselContents;
		}

		CAROUSEL_COUNT = carousels != -1 ? carousels : 20;
		CONTENTS_COUNT = contents != -1 ? contents : 40;
	}

}
