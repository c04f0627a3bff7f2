package com.melvero.mca.gvpclient.request.paginated;

import java.util.Arrays;
import java.util.List;

public final class RequestConstants {

	public static final String[] NETWORK_CATCHUP_TYPES= new String[] {"networkcatchup"};
    /**
     * Params under these keys keep their value case when CachedRequest builds the query map.
     */
    public static final List<String> TERMS = Arrays.asList(new String[] { "term" });

    /** Limits */
	public static int MAX_LIMIT = 1000;
	public static int MEDIUM_LIMIT = 500;
	public static int SMALL_LIMIT = 100;
	public static int DEFAULT_LIMIT = 120;
	/** Most ids one schedule request carries; longer lists go out in pages of this size. */
	public static int MAX_IDS_PER_REQUEST = 50;

	public static final String[] CONTENT_TYPES = new String[] {"unknown", "catchup", "tvod", "svod", "freevod", "externalcatchup", "transparentcatchup"};
	/**
	 * Each of these also appears in CONTENT_TYPES.
	 */
	public static final String[] CATCHUP_TYPES = new String[] {"externalcatchup", "transparentcatchup"};

}
