/*
 * Task that runs EpgManager.resetEpgState and yields true; updateEpg runs it before a fresh
 * channel load.
 */
package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.async.ValueLoader;

final class CleanupTask extends ValueLoader {
    final EpgManager manager;

    CleanupTask(final EpgManager manager) {
        this.manager = manager;
    }

    @Override
    public Object load() {
        manager.resetEpgState();
        return true;
    }
}
