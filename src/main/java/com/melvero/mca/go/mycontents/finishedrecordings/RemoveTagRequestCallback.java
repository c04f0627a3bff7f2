/*
 * Handles the result of one untag request. A true result for COMPLETED sends a second request
 * removing WATCHED for the same content, reusing the session, product and entry. A true result for
 * WATCHED, FAVORITE or FOLLOW removes the entry from the manager's list and the adapter, then
 * shows the empty state once nothing remains. A false result shows the watched-removal error
 * dialog, and a request failure shows the exception through showMyTvError.
 */
package com.melvero.mca.go.mycontents.finishedrecordings;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.mycontents.adapters.TaggedContentAdapter;
import com.melvero.mca.go.mycontents.managers.UserTagManager;
import com.melvero.mca.go.user.UserContentManager;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.UntagProductRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Define un cierre para tramitar la respuesta a una solicitud de eliminación de un tag.
 */
final class RemoveTagRequestCallback extends GvpRequestListener
{
	// --------------------------------------------------------------------------------
	// Construcción
	// --------------------------------------------------------------------------------

	RemoveTagRequestCallback(MyContentsFragment fragment, TagType tagType, GvpSession gvpSession, UserTag userTag, ProductType productType)
	{
		this.fragment    = fragment;
		this.tagType     = tagType;
		this.gvpSession  = gvpSession;
		this.userTag     = userTag;
		this.productType = productType;
	}

	// --------------------------------------------------------------------------------
	// Contexto
	// --------------------------------------------------------------------------------

	final MyContentsFragment fragment;
	final TagType            tagType;
	final GvpSession         gvpSession;
	final UserTag            userTag;
	final ProductType        productType;

	// --------------------------------------------------------------------------------
	// Callbacks
	// --------------------------------------------------------------------------------

	/**
	 * Eliminación satisfactoria
	 *
	 * @param data
	 */
	@Override
	public final void onGvpRequestSuccess(Object data)
	{
		// The response data must be a Boolean; the cast unboxes it, so null or any other type
		// throws here.
		boolean success = (boolean) data;
		if (success)
		{
			// Example: removing a completed movie first lands here for COMPLETED, and the success
			// of the chained WATCHED request then takes the branch below. A true result for any
			// other tag type changes nothing.
			if (tagType == TagType.COMPLETED)
			{
				// Eliminar el tag compatible WATCHED
				if (userTag != null)
				{
					long contentId = userTag.taggedContentID;
					UntagProductRequest request = new UntagProductRequest(gvpSession, productType, contentId, TagType.WATCHED);
					GVPClient.executeWithListener(request, new RemoveTagRequestCallback(fragment, TagType.WATCHED, gvpSession, userTag, productType));
				}
			}
			else if (tagType == TagType.WATCHED || tagType == TagType.FAVORITE || tagType == TagType.FOLLOW)
			{
				// Eliminar item de esta vista
				UserTagManager.removeFromList(fragment.type, userTag);
				TaggedContentAdapter adapter = fragment.adapter;
				// The index is read before remove because notifyItemRemoved needs the position the
				// row held; indexOf and remove both match the entry by equals.
				int index = adapter.tags.indexOf(userTag);
				adapter.tags.remove(userTag);
				adapter.notifyItemRemoved(index);
				UserContentManager.resetTimestamps();

				// Compruebo si la lista está vacía y, en tal caso, muestro que no hay contenido
				if (UserTagManager.getListForType(fragment.type).isEmpty())
				{
					// Emptiness is judged on the manager's list for the fragment's type, from
					// which the entry was just removed, not on the adapter's list.
					fragment.onClosed();
				}
			}
		}
		else
		{
			AlertDialogHelper.showDetailError(fragment.getActivity(), R.string.mytv_error_watched);
		}
	}

	/**
	 * Error en la eliminación
	 *
	 * @param e
	 */
	@Override
	public final void onGvpRequestFailure(GvpException e)
	{
		// Every request failure is reported through showMyTvError with the exception.
		AlertDialogHelper.showMyTvError(fragment.getActivity(), e);
	}
}
