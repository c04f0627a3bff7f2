package com.melvero.mca.go.thematic.models;

/**
 * One entry of a filter list (a sub-channel, a sort order, an EPG category): its name and the id
 * it selects.
 */
public class ThematicItem {

    protected String title;

    private final long id;

    public ThematicItem(String title, long id) {
        this.title = title;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return title;
    }
}
