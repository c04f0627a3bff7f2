/*
 * Lists discovered send-to-TV devices in a RecyclerView. A LiveData of devices is observed for the
 * given lifecycle, and each emitted list is filtered by condition into discoverList. The
 * empty-state callback is then told whether any device remains. Each row shows a name and an icon
 * and passes taps to onDeviceClicked.
 */
package com.melvero.mca.go.send2tv.view.discover

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.setDeviceIcon
import com.melvero.mca.go.send2tv.view.pairer.Send2TVDisplayDevice
import com.melvero.mca.go.utils.inflateChild

class Send2TVDiscoverAdapter(private val lifecycle: Lifecycle,
                             listener: LiveData<List<Send2TVDisplayDevice>>,
                             private val condition: (Send2TVDisplayDevice) -> Boolean,
                             private var isEmptyList: (Boolean) -> Unit,
                             private var onDeviceClicked: (Send2TVDisplayDevice) -> Unit) :
        RecyclerView.Adapter<Send2TVDiscoverAdapter.S2TVDiscoverViewHolder>(), LoggerSend2TV {

    private val TAG = javaClass.simpleName

    var discoverList: List<Send2TVDisplayDevice> = emptyList()
        set(value) {
            // Only devices passing condition are kept, so positions and getItemCount use the
            // filtered list; for example, 3 devices with 2 passing gives 2 rows and
            // isEmptyList(false).
            field = value.filter(condition)
            isEmptyList(field.isEmpty())
            // The whole list is redrawn, since no diff is computed between the old and new lists.
            notifyDataSetChanged()
        }

    init {
        // An anonymous LifecycleOwner wraps the passed lifecycle, so LiveData delivers updates
        // only while it is active and removes the observer once it is destroyed.
        listener.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle = this@Send2TVDiscoverAdapter.lifecycle
        }, Observer { list ->
            log("[$TAG] Discovered devices $list")
            // A null emission becomes an empty list, which still reports isEmptyList(true).
            discoverList = list ?: emptyList()
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): S2TVDiscoverViewHolder =
            S2TVDiscoverViewHolder(parent.inflateChild(R.layout.item_s2tv_discover_device))

    override fun onBindViewHolder(holder: S2TVDiscoverViewHolder, position: Int) =
            holder.bind(discoverList[position])

    override fun getItemCount(): Int = discoverList.size

    inner class S2TVDiscoverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val deviceName = itemView.findViewById<TextView>(R.id.tv_device_name)
        private val deviceIcon = itemView.findViewById<ImageView>(R.id.iv_device_icon)

        fun bind(device: Send2TVDisplayDevice) {
            deviceName.text = device.name
            deviceIcon.setDeviceIcon(device.type)
            // The listener is reset on every bind, so a recycled row reports the device it now
            // shows.
            itemView.setOnClickListener { onDeviceClicked(device) }
        }
    }

}
