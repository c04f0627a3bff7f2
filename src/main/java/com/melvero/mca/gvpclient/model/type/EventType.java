package com.melvero.mca.gvpclient.model.type;

/**
 * An analytics event kind; value() is the name the event is dispatched under.
 */
public interface EventType {
    String value();
}
