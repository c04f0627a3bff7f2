package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * A section of a channel home: its title and its items.
 */
public class ItaasSection {

    @Key("SectionTitle")
    public String sectionTitle;

    @Key("List")
    public List<ItaasGenericCatalogItem> list;

    /**
     * Compacts every item of the section.
     */
    public static void compact(ItaasSection section) {
        if (section != null && section.list != null) {
            for (ItaasGenericCatalogItem item : section.list) {
                ItaasGenericCatalogItem.compactProgramInfo(item);
            }
        }
    }

    @Override
    public String toString() {
        return "ItaasSection{sectionTitle=" + sectionTitle + ", list=" + list + '}';
    }
}
