/*
 * Wraps a nullable episode with its optional download record. Equality and hash use only the
 * episode, so items that differ only in downloadInfo still compare equal and collide in sets.
 */
package com.melvero.mca.go.data.download2

import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode

class EpisodeItem(
      @JvmField val item: ItaasEpisode?
) {
      @JvmField var downloadInfo: DownloadItemInfo? = null

      override fun equals(other: Any?): Boolean {
            return when {
                  this === other -> true
                  other is EpisodeItem && item == other.item -> true
                  else -> false
            }
      }

      override fun hashCode(): Int {
            return item?.hashCode() ?: 0
      }

      override fun toString(): String {
            return "D2PItaasEpisode(item=$item)"
      }
}
