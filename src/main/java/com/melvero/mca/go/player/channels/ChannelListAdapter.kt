/*
 * Shows live channels as RecyclerView rows and tracks one selected channel. onCreateViewHolder
 * inflates a row into a ChannelViewHolder, and onBindViewHolder fills it with the channel logo and
 * the title of its first program. It dims and recolors the row whose id matches selectedChannel. A
 * tap on any other row hands the channel, that program and the row position to the
 * ChannelSelectListener given at construction. setChannels swaps the list, keeps the selection by
 * id or falls back to the first channel, then redraws all rows; selecting by id alone redraws
 * nothing.
 */
package com.melvero.mca.go.player.channels

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule

class ChannelListAdapter(channelList: List<LiveChannel>, listener: ChannelSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Matched to rows by id only, and it may be a bare LiveChannel holding just an id when that id
     * is not in channels.
     */
    @JvmField
    var selectedChannel: LiveChannel? = null
    /**
     * Assigning this directly skips notifyDataSetChanged, unlike setChannels.
     */
    @JvmField
    var channels: List<LiveChannel>
    private val listener: ChannelSelectListener

    init {
        channels = channelList
        this.listener = listener
    }

    override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ChannelViewHolder instances.
        val holder = rawHolder as ChannelViewHolder
        val channel = channels[position]

        // Obtenemos el primer program del canal (si hay)
        val programs = channel.programs
        val programCount = programs?.size ?: 0
        // Null or empty programs give a null program, which is passed on to both the title and the
        // click listener.
        val program: LiveSchedule? = if (programCount >= 1) channel.programs[0] else null

        val channelId = channel.id
        val selected = selectedChannel
        // Comparing ids lets a placeholder from selectChannelById match the real channel once a
        // list containing that id arrives.
        val isSelected = selected != null && channelId == selected.id

        // Tamaño de las imagenes
        holder.channelImage.layoutParams.height = holder.imageSize
        holder.channelImage.layoutParams.width = holder.imageSize

        // Alpha de las imagenes
        holder.channelImage.alpha = if (isSelected) 0.2f else 0.8f

        // Establecemos la foto del canal
        holder.channelImage.setChannelImage(channel, ImageView.ScaleType.FIT_CENTER)

        // El color del texto depende de si esta seleccionado o no
        if (isSelected) {
            ViewUtils.setTextColorRes(holder.titleText, R.color.textcolor_title_item_channel_list_selected)
        } else {
            ViewUtils.setTextColorRes(holder.titleText, R.color.textcolor_title_item_channel_list_on)
        }

        // El texto se rellena con los datos del programa
        holder.titleText.setTitleText(program)

        // isSelected is fixed into the listener at bind time, so after the selection changes, rows
        // keep their old click behavior until they are rebound.
        holder.container.setOnClickListener(
            ChannelViewHolder
                .ChannelClickListener(
                    holder,
                    isSelected,
                    listener,
                    channel,
                    program)
        )
        holder.itemView.setTag(R.id.channel_id, channel.name)
    }

    // ----------------------------------------------------------------------------------
    // [METHODS] RecyclerView.Adapter implementation
    // ----------------------------------------------------------------------------------
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = ViewUtils.inflateChild(parent, R.layout.item_channel_list)
        return ChannelViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    fun setChannels(channelList: List<LiveChannel>?) {
        // A null or empty list is ignored, and the current list and selection stay as they were.
        val filteredChannelList = channelList ?: return
        if (filteredChannelList.isEmpty()) {
            return
        }
        channels = filteredChannelList
        if (selectedChannel == null) {
            selectedChannel = channelList[0]
        } else {
            // Re-resolves the selection by id against the new list; for example, a selected id 5
            // that is absent from it leaves a placeholder with id 5.
            selectChannelById(selectedChannel!!.id)
        }
        notifyDataSetChanged()
    }

    // Si no hay canal seleccionado, se selecciona el primero de la lista
    fun selectedOrFirstChannel(): LiveChannel? {
        if (selectedChannel == null && itemCount > 0) {
            selectedChannel = channels[0]
        }
        return selectedChannel
    }

    /**
     * Picks the first channel whose id matches without redrawing any rows, and -1 leaves the
     * selection unchanged.
     */
    fun selectChannelById(channelId: Long) {
        if (channelId == -1L) {
            return
        }
        val id = channelId
        val channelList = channels.filter { it.id == id }
        selectedChannel = channelList.firstOrNull()
        // Si el canal no esta en la lista, se guarda uno que solo lleva el id
        if (selectedChannel == null) {
            val newChannel = LiveChannel()
            newChannel.id = id
            selectedChannel = newChannel
        }
    }

    /**
     * Looks up the row views once, and imageSize is the pixel size of size_image_miniguide,
     * applied to the logo on each bind.
     */
    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val channelImage = itemView.findViewById<ChannelImageView>(R.id.image_channel_icon)
        val titleText = itemView.findViewById<DecoratorTextView>(R.id.text_channel_name)
        val container = itemView.findViewById<LinearLayout>(R.id.linearlayout_channel_container)
        val imageSize = itemView.context.resources.getDimensionPixelSize(R.dimen.size_image_miniguide)

        class ChannelClickListener(private val viewHolder: ChannelViewHolder,
                                   private val isSelected: Boolean,
                                   private val listener: ChannelSelectListener,
                                   private val channel: LiveChannel,
                                   private val program: LiveSchedule?
        ) : View.OnClickListener {

            override fun onClick(v: View?) {
                if (!isSelected) {
                    // adapterPosition is read at tap time and can be RecyclerView.NO_POSITION if
                    // the row no longer maps to an item.
                    listener.onChannelClick(channel, program, viewHolder.adapterPosition)
                }
            }
        }
    }

    companion object
}
