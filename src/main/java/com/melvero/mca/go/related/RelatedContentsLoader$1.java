package com.melvero.mca.go.related;

import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Callback for the user request.
 */
public final class RelatedContentsLoader$1 implements UserCallback
{
    /** The content id to be sent in the related contents request. */
    final String contentId;

    /** The pid to be excluded in the related contents request. */
    final String excludedPid;

    /** The {@link ItaasContentType}s to be sent in the related contents request. */
    final ItaasContentType[] types;

    /** The {@link RelatedContentsLoader} instance. */
    final RelatedContentsLoader loader;

    /**
     * Holds the arguments until the user lookup finishes, then forwards them unchanged to
     * loadRelated.
     */
    public RelatedContentsLoader$1(RelatedContentsLoader loader, String contentId, String excludedPid, ItaasContentType[] types)
    {
        this.loader = loader;
        this.contentId = contentId;
        this.excludedPid = excludedPid;
        this.types = types;
    }

    /*
     * (non-Javadoc)
     * @see com.melvero.mca.go.user.callbacks.UserCallback#onUserError(com.melvero.mca.gvpclient.throwables.gvp.GvpException)
     */
    @Override
    public final void onGetUserFailure(GvpException exception)
    {
        // A failed user lookup does not cancel the request. Related contents still load without a
        // user, so the user id is -1 and there is no commercial offer.
        loader.loadRelated(contentId, excludedPid, types, null);
    }

    /*
     * (non-Javadoc)
     * @see com.melvero.mca.go.user.callbacks.UserCallback#onUserLoaded(com.melvero.mca.gvpclient.model.User)
     */
    @Override
    public final void onGetUserSuccess(User user)
    {
        // contentId is passed as the content title and excludedPid as the product to drop from the
        // results.
        loader.loadRelated(contentId, excludedPid, types, user);
    }
}
