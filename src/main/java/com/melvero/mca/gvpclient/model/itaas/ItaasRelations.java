/*
 * Groups by relation the pid lists that an ITAAS item links to, as parsed from JSON by the @Key
 * names. A list stays null when its key is absent, and ItaasVodCatalogItem.compact checks for
 * that.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Pids of the items an ITAAS item is related to, by relation.
 */
public class ItaasRelations {

    /**
     * compact keeps as subscriptions only the pids here that start with "SUB".
     */
    @Key("ProductDependencies")
    public List<String> productDependenciesPids;

    @Key("Media")
    public List<String> mediaPids;

    @Key("Genre")
    public List<String> genrePids;

    @Key("PricingModel")
    public List<String> pricingModelPids;

    /**
     * compact takes the producer id from the first provider pid only.
     */
    @Key("Provider")
    public List<String> providerPids;

    @Key("Child")
    public List<String> childPids;

    @Override
    public String toString() {
        return "ItaasRelations{productDependencies=" + productDependenciesPids + ", media=" + mediaPids + ", genre="
                + genrePids + ", pricingModel=" + pricingModelPids + ", provider=" + providerPids + ", child=" + childPids + '}';
    }
}
