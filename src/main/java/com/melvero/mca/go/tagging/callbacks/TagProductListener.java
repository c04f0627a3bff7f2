package com.melvero.mca.go.tagging.callbacks;

import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.type.TagType;

/**
 * Tag product callback listener. Used to return the result or error of a tagging request.
 */
public interface TagProductListener {
    /**
     * Called when a tag request succeeds.
     *
     * @param tag      the tag applied
     * @param response the tag response wrapped in an SimpleItem.
     * @see SimpleItem
     */
    void onTagItem(TagType tag, SimpleItem response);


    /**
     * Called with the boolean result of a tag request.
     *
     * @param tag      the tag type applied
     * @param response the request result
     */
    void onTagResult(TagType tag, Boolean response);

    /**
     * Called if an error occurs during the tag request.
     *
     * @param tagType  the tag type applied
     * @param errorMsg the error code.
     */
    void onTagError(TagType tagType, int errorMsg);

}
