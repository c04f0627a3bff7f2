package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * A sort order the catalogue lists offer: its id, the text it is shown with and whether it is one
 * of the default ones.
 */
public class OrderDefinition {

    @Key("ID")
    private int id;

    @Key("NAME")
    private String name;

    @Key("IS_DEFAULT")
    private boolean isDefault;

    public OrderDefinition() {
    }

    public OrderDefinition(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "OrderDefinition{id=" + id + ", name=" + name + ", isDefault=" + isDefault + '}';
    }
}
