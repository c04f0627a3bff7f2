/*
 * Holds two recommendation flags read from the configuration under their JSON keys; a missing key
 * leaves its flag at the boolean default, false.
 */
package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Which recommendation features are on (RECOMM_STATUS group).
 */
public class RecommStatus {

    @Key("GENERAL_RECOMM_ACTIVE")
    public boolean generalRecommActive;

    @Key("UC_SEARCH_GHOST")
    public boolean ucSearchGhost;

    @Override
    public String toString() {
        return "RecommStatus{generalRecommActive=" + generalRecommActive + ", ucSearchGhost=" + ucSearchGhost + '}';
    }
}
