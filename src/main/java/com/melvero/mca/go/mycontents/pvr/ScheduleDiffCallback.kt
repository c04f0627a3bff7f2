package com.melvero.mca.go.mycontents.pvr

import androidx.recyclerview.widget.DiffUtil
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

/**
 * Diffs two schedule snapshots for a RecyclerView. Items match by id and need a full rebind when
 * the model's equals reports a change.
 */
class ScheduleDiffCallback(private val oldList: List<PVRRecordingSchedule>, private val newList: List<PVRRecordingSchedule>)
    : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Kotlin == treats two null ids as equal, so ids only match when non-null; a schedule
        // without an id matches only the same instance.
        return oldList[oldItemPosition] === newList[newItemPosition]
                ||
                (oldList[oldItemPosition].id != null && oldList[oldItemPosition].id == newList[newItemPosition].id)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
