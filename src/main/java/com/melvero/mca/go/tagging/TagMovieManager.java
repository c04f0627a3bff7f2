package com.melvero.mca.go.tagging;

import android.content.Context;

import com.melvero.mca.go.tagging.callbacks.TagProductListener;
import com.melvero.mca.go.mycontents.managers.UserTagManager;
import com.melvero.mca.go.user.UserContentManager;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.TagProductRequest;
import com.melvero.mca.gvpclient.request.user.UntagProductRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Class in charge of managing the user tags (lists).
 */
public class TagMovieManager {
    //###########################################
    //###############	ATTRIBUTES  ###############
    //###########################################

    /* Singleton fields. */
    private static TagMovieManager sInstance;
    private static final String TAG = "a";


    //###########################################
    //###############	CONSTRUCTORS  #############
    //###########################################

    public static TagMovieManager getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (sInstance == null) {
            sInstance = new TagMovieManager();
        }

        return sInstance;
    }



    //###########################################
    //############	PUBLIC INTERFACE  ###########
    //###########################################



    /**
     * Tag a BFFVoDItem in the specified list
     *
     * @param tagType  the {@link TagType} to apply
     * @param listener the {@link TagProductListener} that will be notified of the request result.
     */
    public final void tagMovie(Context context, BFFVoDItem product, TagType tagType, Object value, TagProductListener listener) {
        // The product type comes from the item's pid via MovieType. Passing a value selects this
        // tagging overload; the overload without one untags.
        tagProduct(context, product.getId(), ProductType.fromMovieType(MovieType.fromPid(product.getPid())), tagType, value, listener);
    }


    /**
     * Untag a BFFVoDItem from the specified list
     *
     * @param tagType  the {@link TagType} to remove
     * @param listener the {@link TagProductListener} that will be notified of the request result.
     */
    public final void tagMovie(Context context, BFFVoDItem product, TagType tagType, final TagProductListener listener) {
        // With no value argument this resolves to the untag overload of tagProduct, despite the
        // method name.
        tagProduct(context, product.getId(), ProductType.fromMovieType(MovieType.fromPid(product.getPid())), tagType, listener);
    }

    //###########################################
    //################	INNER METHODS  ############
    //###########################################

    /**
     * Tag a product in the specified list specifying the {@link ProductType} and its id.
     *
     * @param product  the {@link ProductType} of the product to tag
     * @param tagType  the {@link TagType} to apply
     * @param listener the {@link TagProductListener} that will be notified of the request result.
     */
    public final void tagProduct(final Context context, final long productId, final ProductType product, final TagType tagType, final Object value, final TagProductListener listener) {
        // The value must be non-null: toString runs here, before sign-in, so a null value throws
        // instead of reaching the listener.
        String logMessage = "[tagProduct] tag movie as " + tagType.name() + ": " + value.toString();

        // Every call signs in first; the request is only built once a session is ready, so the
        // listener is always notified asynchronously.
        GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
            @Override
            public final void onSessionReady(GvpSession session) {
                GVPClient.executeWithListener(new TagProductRequest(session, product, productId, tagType, value), new GvpRequestListener<SimpleItem>() {

                    @Override
                    public final void onGvpRequestSuccess(SimpleItem response) {
                        // The listener is optional; with null the tag is still applied and the
                        // timestamps still reset.
                        if (listener != null) {
                            listener.onTagItem(tagType, response);
                        }
                        // Only a successful tag clears the tag and user-content timestamps, after
                        // the listener has been notified; failures leave them as they were.
                        UserTagManager.resetTagsTimestamp();
                        UserContentManager.resetTimestamps();
                    }

                    @Override
                    public final void onGvpRequestFailure(GvpException exception) {
                        // Request failures and session failures both reach onTagError with just
                        // the GVP error code, so the listener cannot tell them apart.
                        int errorCode = exception.getErrorCode();
                        if (listener != null) {
                            listener.onTagError(tagType, errorCode);
                        }
                    }
                });
            }


            @Override
            public final void onSessionError(GvpException exception) {
                int errorCode = exception.getErrorCode();
                if (listener != null) {
                    listener.onTagError(tagType, errorCode);
                }
            }
        });
    }

    /**
     * Untag a product from the specified list specifying the {@link ProductType} and its id.
     */
    public final void tagProduct(final Context context, final long productId, final ProductType product, final TagType tagType, final TagProductListener listener) {
        // Same flow as tagging, but UntagProductRequest yields a Boolean that is passed to
        // onTagResult instead of onTagItem.
        GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
            @Override
            public final void onSessionReady(GvpSession session) {
                GVPClient.executeWithListener(new UntagProductRequest(session, product, productId, tagType), new GvpRequestListener<Boolean>() {

                    @Override
                    public final void onGvpRequestSuccess(Boolean response) {
                        if (listener != null) {
                            listener.onTagResult(tagType, response);
                        }
                        // As with tagging, the timestamps are cleared only on success.
                        UserTagManager.resetTagsTimestamp();
                        UserContentManager.resetTimestamps();
                    }

                    @Override
                    public final void onGvpRequestFailure(GvpException exception) {
                        int errorCode = exception.getErrorCode();
                        if (listener != null) {
                            listener.onTagError(tagType, errorCode);
                        }
                    }
                });
            }

            @Override
            public final void onSessionError(GvpException exception) {
                int errorCode = exception.getErrorCode();
                if (listener != null) {
                    listener.onTagError(tagType, errorCode);
                }
            }
        });
    }

}
