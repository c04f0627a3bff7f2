/*
 * Receives per-channel section results from SectionCache: the trimmed list on load, which may be
 * null, or only the channel on failure.
 */
package com.melvero.mca.go.home.managers.sections.listeners;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;

import java.util.List;

public interface SectionsListener {

    void onSectionsLoaded(ItaasChannel channel, List<ItaasSection> sectionsList);

    void onSectionsFailed(ItaasChannel channel);
}
