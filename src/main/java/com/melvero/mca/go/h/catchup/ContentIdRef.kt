/*
 * Wraps a numeric content id as the non-empty kind of ContentRef.
 */
package com.melvero.mca.go.h.catchup

class ContentIdRef(contentId: Long) : ContentRef(contentId)
