package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;

import java.util.List;

/**
 * The contents of one slot of a personal home extension (GetPersonalChannelContents).
 */
public class PersonalChannelContents {

    /** The kind of content of the slot, e.g. "MOVIE". */
    @Key("SlotType")
    public String slotType;

    @Key("Movies")
    public List<ItaasVodCatalogItem> movies;

    @Override
    public String toString() {
        return "PersonalChannelContents{slotType=" + slotType + ", movies=" + movies + '}';
    }
}
