/*
 * Turns the result of a session sign-in into a list refresh for one MyTvType. When the session is
 * ready, it hands the session to UserTagManager.refreshList for that type. When sign-in fails,
 * only the manager's registered listeners of the matching type get onListError. It reads the
 * manager's package-private callbacks map directly, so it has to stay in the manager's package.
 */
package com.melvero.mca.go.mycontents.managers;

import java.lang.ref.WeakReference;

import com.melvero.mca.go.mycontents.managers.listener.MyTvListener;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/** Refreshes the list of one type once a session is available. */
public final class RefreshListSessionListener implements GvpSessionListener {

    final UserTagManager manager;

    final MyTvType type;

    public RefreshListSessionListener(UserTagManager manager, MyTvType type) {
        this.manager = manager;
        this.type = type;
    }

    /**
     * Cleared weak references are skipped, and listeners of other types are not told about the
     * failure.
     */
    @Override
    public final void onSessionError(GvpException error) {
        int i = 0;
        while (true) {
            if (i < this.manager.callbacks.size()) {
                WeakReference<MyTvListener> callback = this.manager.callbacks.valueAt(i);
                MyTvListener listener = callback.get();
                if ((listener != null) && (listener.getType() == this.type)) {
                    listener.onListError(this.type);
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public final void onSessionReady(GvpSession gvpSession) {
        this.manager.refreshList(this.type, gvpSession);
    }
}
