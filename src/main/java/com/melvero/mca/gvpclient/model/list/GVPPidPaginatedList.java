package com.melvero.mca.gvpclient.model.list;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

/**
 * One page of the children of the item with the given pid, as the children requests return a
 * page per asked pid.
 */
public class GVPPidPaginatedList<T> extends GVPPaginatedList<T> {

    @Key("Pid")
    public String pid;

    public long id;

    /**
     * Takes the id from the pid.
     */
    public static void compact(GVPPidPaginatedList<?> list) {
        if (list != null && list.pid != null) {
            list.id = ChannelIdParser.parseId(list.pid);
        }
    }

    @Override
    public String toString() {
        return "GVPPidPaginatedList{pid=" + pid + ", id=" + id + ", " + super.toString() + '}';
    }
}
