package com.melvero.mca.gvpclient.request;

import java.util.List;

/**
 * A request whose pids can be set.
 */

public interface PidsSettable {

    /**
     * Lets PidRequestExecutor give each copied request its own slice of pids.
     */
    void setPids(List<String> pids);
}
