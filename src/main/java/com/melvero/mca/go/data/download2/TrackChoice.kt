/*
 * Closed set of stateless singleton choices, so a when over TrackChoice can be exhaustive without
 * an else branch.
 */
package com.melvero.mca.go.data.download2

sealed class TrackChoice {
      object DisabledChoice : TrackChoice()
      object AutoChoice : TrackChoice()
      object DefaultChoice : TrackChoice()
      object HighestChoice : TrackChoice()
      object LowestChoice : TrackChoice()
      object ForcedChoice : TrackChoice()
      object EnabledChoice : TrackChoice()
      object HiddenChoice : TrackChoice()
}
