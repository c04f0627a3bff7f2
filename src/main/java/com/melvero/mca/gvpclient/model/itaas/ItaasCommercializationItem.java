/*
 * Maps the sale record of a catalogue item: its pid, the sale kind as raw text, and its relations.
 * Call compact after parsing to fill the subscription ids that getSubscriptions returns; until
 * then that list stays empty.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * How a catalogue item is sold and the subscriptions (product dependencies) that include it.
 */
public class ItaasCommercializationItem {

    private static final String SUBSCRIPTION_PREFIX = "SUB";

    @Key("Pid")
    public String pid;

    @Key("CommercializationType")
    public String commercializationType;

    @Key("Relations")
    public ItaasRelations relations;

    private List<Long> subscriptions = new ArrayList<>();

    /**
     * Takes the subscription ids from the "SUB" product dependencies.
     */
    public static void compact(ItaasCommercializationItem item) {
        // A fresh list is made on every call, so compacting the same item twice does not repeat
        // ids.
        item.subscriptions = new ArrayList<>();
        if (item.relations != null && item.relations.productDependenciesPids != null) {
            for (String pid : item.relations.productDependenciesPids) {
                // Only pids starting with "SUB" count, so "SUB12" is kept while "MOV5" and null
                // entries are skipped.
                if (pid != null && pid.startsWith(SUBSCRIPTION_PREFIX)) {
                    item.subscriptions.add(ChannelIdParser.parseId(pid));
                }
            }
        }
    }

    public CommercializationType getCommercializationType() {
        // The raw text is parsed again on each call rather than stored as an enum.
        return CommercializationType.fromString(commercializationType);
    }

    public List<Long> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public String toString() {
        return "ItaasCommercializationItem{pid=" + pid + ", commercializationType=" + commercializationType
                + ", subscriptions=" + subscriptions + '}';
    }
}
