/*
 * Wraps each episode in order, with downloadInfo left null.
 */
package com.melvero.mca.go.data.download2

import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode

fun wrapEpisodes(list: List<ItaasEpisode>): MutableList<EpisodeItem> = list.map { EpisodeItem(it) }.toMutableList()
