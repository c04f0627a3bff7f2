/*
 * Session listener created by MyContentsFragment.onTagRemoved for one removal. Once sign-in yields
 * a session, it sends an untag request for the entry's content id with the product and tag types
 * the fragment chose. The result goes to RemoveTagRequestCallback along with the same session, so
 * a follow-up request can reuse it. Session errors are forwarded to the hosting activity, which
 * must implement GvpSessionListener or the cast throws.
 */
package com.melvero.mca.go.mycontents.finishedrecordings;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.user.UntagProductRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Define un cierre para tramitar la respuesta a una solicitud de eliminación de un tag.
 */
final class RemoveTagCallback implements GvpSessionListener
{
	// --------------------------------------------------------------------------------
	// Construcción
	// --------------------------------------------------------------------------------

	RemoveTagCallback(MyContentsFragment fragment, UserTag userTag, ProductType productType, TagType tagType)
	{
		this.fragment    = fragment;
		this.userTag     = userTag;
		this.productType = productType;
		this.tagType     = tagType;
	}

	// --------------------------------------------------------------------------------
	// Propiedades
	// --------------------------------------------------------------------------------

	final MyContentsFragment fragment;
	final UserTag            userTag;
	final ProductType        productType;
	final TagType            tagType;

	// --------------------------------------------------------------------------------
	// Callbacks
	// --------------------------------------------------------------------------------

	/**
	 * Error en sesión
	 *
	 * @param e
	 */
	@Override
	public final void onSessionError(GvpException e)
	{
		((GvpSessionListener) fragment.getActivity()).onSessionError(e);
	}

	/**
	 * Eliminación de tags y sus compatibles en la sesión satisfactoria
	 *
	 * @param gvpSession
	 */
	@Override
	public final void onSessionReady(GvpSession gvpSession)
	{
		// With a null userTag no request is sent and nothing is reported.
		if (userTag != null)
		{
			long contentId = userTag.taggedContentID;
			// The tag type may be COMPLETED here; the WATCHED follow-up is then sent by
			// RemoveTagRequestCallback.
			UntagProductRequest request = new UntagProductRequest(gvpSession, productType, contentId, tagType);
			GVPClient.executeWithListener(request, new RemoveTagRequestCallback(fragment, tagType, gvpSession, userTag, productType));
		}
	}
}
