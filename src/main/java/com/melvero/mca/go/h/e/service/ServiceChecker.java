/*
 * Checks whether a given service is enabled for this device's session. It signs in as a trusted
 * device, then reads the matching flag from the returned session and passes it to the listener. A
 * session error calls onError. A null context skips the check entirely, and the listener hears
 * nothing.
 */
package com.melvero.mca.go.h.e.service;

import android.content.Context;

import com.melvero.mca.go.h.e.service.listener.ServiceCheckListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

public class ServiceChecker {
    private static final String TAG = "a";

    public static void checkService(Context context, final ServiceTypeName serviceType, final ServiceCheckListener listener) {
        if(context != null) {
            GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
                @Override
                public void onSessionReady(GvpSession gvpSession) {
                    // Only block TVOD and advanced TV are mapped to session flags.
                    switch(serviceType) {
                        case BLOCK_TVOD:
                            listener.onServiceEnabled(gvpSession.blockTVEnabled);
                            break;
                        case ADVANCED_TV:
                            listener.onServiceEnabled(gvpSession.advancedTVEnabled);
                            break;
                        // Any other service type ends without a callback, so the listener gets
                        // neither result nor error.
                        default:
                            break;
                    }
                }

                @Override
                public void onSessionError(GvpException exception) {
                    listener.onError();
                }
            });
        }
    }
}
