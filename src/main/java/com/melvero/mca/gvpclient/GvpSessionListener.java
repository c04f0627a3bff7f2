package com.melvero.mca.gvpclient;

import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Listens for session ready and error events
 */
public interface GvpSessionListener
{
	// Called when the session has been obtained.
	void onSessionReady(GvpSession session);

	// Called when the session returns an error.
	void onSessionError(GvpException error);

}
