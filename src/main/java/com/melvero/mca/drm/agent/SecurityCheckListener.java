/*
 * Callback that receives the single yes/no result of a device security check.
 */
package com.melvero.mca.drm.agent;

public interface SecurityCheckListener
{
	void onSecureResult(boolean secure);
}
