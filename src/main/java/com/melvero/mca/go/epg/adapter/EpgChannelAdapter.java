package com.melvero.mca.go.epg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.router.PlaybackRouter;
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.epg.controller.EPGController;
import com.melvero.mca.go.epg.widgets.EPGViewPager;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador que gestiona los fragments a mostrar para cada canal en la parrilla de la EPG.
 *
 * Visualmente, genera un EPGViewPager por cada canal que se está mostrando.
 */

public class EpgChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tipo de fila en la vista RecyclerView
     */
    private static final int ITEM_VIEW_TYPE_CHANNEL = 0;
    /**
     * Tipo de fila en la vista RecyclerView en el caso de que sea el header que divide los canajes de los contenidos
     * de la subscripción no válida
     */
    private static final int ITEM_VIEW_TYPE_LABEL = 1;
    /**
     * Tag para el log
     */
    private static final String logTag = "b";

    /**
     * Gestor compartido con los adaptadores de páginas de cada canal
     */
    public Breadcrumb favoriteManager;
    /**
     * Listener que se asigna a cada EPGViewPager
     */
    public EPGController filterListener;
    /**
     * Lista que contiene los canales a mostrar en la EPG
     */
    public List<LiveChannel> channels;
    /**
     * Adaptadores de páginas de cada canal, indexados por el id del canal
     */
    public final LongSparseArray<EpgChannelAdapter2> pagerAdapters = new LongSparseArray<>();
    /**
     * TimeStamp actual de la EPG
     */
    public long currentTimestamp = -1L;
    /**
     * Contexto de la aplicación - útil para referenciar vistas
     */
    public final Context context;

    /**
     * Constructor del Adaptor de canales.
     *
     * @param context         Contexto de la aplicación - obligatorio por el formato del adaptador
     * @param favoriteManager Gestor que se pasa a los adaptadores de cada canal
     */
    public EpgChannelAdapter(Context context, Breadcrumb favoriteManager) {
        this.context = context;
        this.favoriteManager = favoriteManager;
    }

    /**
     * Actualiza los programas de los adaptadores de los canales recibidos.
     *
     * @param channels con los programas actualizados.
     */
    public final void updatePrograms(List<LiveChannel> channels) {
        // Null input is ignored. Header rows (id -1) and channels whose row was never bound have
        // no pager adapter, so both are skipped.
        if (channels != null) {
            for (LiveChannel channel : channels) {
                if (channel.id != -1L) {
                    EpgChannelAdapter2 pagerAdapter = pagerAdapters.get(channel.id);
                    if (pagerAdapter != null) {
                        pagerAdapter.setSchedules(channel.programs);
                    }
                }
            }
        }
    }

    /**
     * Genera y guarda el adaptador de páginas del canal
     *
     * @param channel canal de referencia
     * @return {@link EpgChannelAdapter2}
     */
    public final EpgChannelAdapter2 createPagerAdapter(LiveChannel channel) {
        EpgChannelAdapter2 pagerAdapter = new EpgChannelAdapter2(context, channel, favoriteManager);
        // Replaces any earlier adapter for the same id. The map keeps adapters for every channel
        // ever bound, not only the visible rows.
        pagerAdapters.put(channel.id, pagerAdapter);
        return pagerAdapter;
    }

    /**
     * Devuelve los ids de los canales entre las dos posiciones (ambas incluidas), sin las cabeceras.
     */
    public final List<Long> getChannelIdsInRange(int firstPosition, int lastPosition) {
        List<Long> result = new ArrayList<>();
        // Bounds are checked in the loop condition. A negative first position, such as -1, returns
        // an empty list, and an over-large last position stops at the end of the list.
        for (int i = firstPosition; i >= 0 && i <= lastPosition && i < getItemCount(); i++) {
            LiveChannel channel = channels.get(i);
            if (channel.id != -1L) {
                result.add(channel.id);
            }
        }

        return result;
    }

    /**
     * Vacía los programas de los adaptadores cuyo canal no está en la lista.
     */
    public final void clearProgramsExcept(List<Long> channelIdList) {
        // Drops programme data for channels outside the given ids but keeps their adapters for
        // reuse; channelIdList must not be null.
        int size = this.pagerAdapters.size();
        for (int i = 0; i < size; i++) {
            EpgChannelAdapter2 adapter = this.pagerAdapters.valueAt(i);
            if (!channelIdList.contains(adapter.getChannelId())) {
                adapter.setSchedules(null);
            }
        }
    }

    /**
     * Crea la vista del RecyclerView para cada canal
     *
     * @param parent el grupo padre de la vista
     * @param viewType el tipo de fila
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder result = null;

        View view;
        // Any other viewType yields null; only the two types returned by getItemViewType are
        // expected.
        switch (viewType) {
            case ITEM_VIEW_TYPE_CHANNEL:
                view = inflater.inflate(R.layout.item_epg_vertical_list, parent, false);
                result = new ChannelViewHolder(view);
                break;

            case ITEM_VIEW_TYPE_LABEL:
                view = inflater.inflate(R.layout.item_header_epg_vertical_list, parent, false);
                result = new HeaderViewHolder(view);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Inicializa los recursos de las vistas correspondientes a cada uno de los canales.
     *
     * - Se vincula el adaptador de páginas del canal con el EPGViewPager del ViewHolder
     * - Se asigna el canal de referencia al ChannelImageView
     * - Se muestra el enlace al canal si está en el catálogo
     *
     * @param holder Contenido del canal
     * @param position Posicion del elemento en la vista
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.ViewHolder temp = holder;
        // Header rows are entries of the same list, so position indexes channels directly for both
        // row types.
        final LiveChannel channel = channels.get(position);

        int viewType = getItemViewType(position);
        if (viewType == ITEM_VIEW_TYPE_LABEL) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) temp;

            final TextView titleView = headerViewHolder.titleView;
            String title = "";
            // Modes other than these two leave the header title empty.
            switch (channel.mode) {
                case SUBSCRIBED_NON_PLAYABLE:
                    title = this.context.getResources().getString(R.string.epg_pvr_header);
                    break;
                case NON_SUBSCRIBED:
                    title = this.context.getResources().getString(R.string.epg_non_subscribed);
                    break;
            }
            titleView.setText(title);
            // Headers get -1 as content description, the same id that marks header rows.
            titleView.setContentDescription(String.valueOf(-1L));

            if (getModeIcon(channel) != null) {
                headerViewHolder.iconView.setImageDrawable(getModeIcon(channel));
                headerViewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.iconView.setVisibility(View.GONE);
            }
        } else {
            //Preparación y carga del item
            final ChannelViewHolder channelViewHolder = (ChannelViewHolder) temp;

            //Inicializacion de la lista de canales
            final EPGViewPager pager = channelViewHolder.pager;
            pager.setFilterListener(this.filterListener);
            // The pager adapter is keyed by channel id, not by the recycled holder, so a channel
            // keeps its adapter and schedules when its row is bound again.
            EpgChannelAdapter2 pagerAdapter = pagerAdapters.get(channel.id);
            if (pagerAdapter == null) {
                pagerAdapter = createPagerAdapter(channel);
            }
            // Sets the channel even on a reused adapter, since the list may carry newer data for
            // the same id.
            pagerAdapter.setChannel(channel);
            pager.setAdapter(pagerAdapter);
            // Runs after setAdapter so the current item is read with this channel's adapter
            // attached.
            pagerAdapter.updateTimeTick(pager.getCurrentItem());

            pager.setCurrentTimestamp(this.currentTimestamp, true);
            // Swiping is disabled when the channel has only one page.
            pager.setPagingEnabled(pagerAdapter.getCount() > 1);

            final ChannelImageView channelImage = channelViewHolder.channelImage;
            channelImage.setChannelImage(channel, ImageView.ScaleType.CENTER);
            channelImage.setContentDescription(String.valueOf(channel.id));

            // Missing or empty ids become -1, which means no link target.
            final long providerChannelId = parseChannelId(channel.providerChannel);
            final long lxdChannelId = parseChannelId(channel.lxdChannel);

            final ChannelCatalog channelCatalog = ChannelCatalog.getInstance(context);

            // Se comprueba si se muestra el icono para abrir directamente el canal
            final boolean visibleLink = !((providerChannelId == -1 && lxdChannelId == -1)
                  || (!channelCatalog.hasChannel(providerChannelId) && !channelCatalog.hasChannel(lxdChannelId)));
            // The link shows only when at least one id parsed and at least one of the two ids is
            // in the catalog.
            if (visibleLink) {
                channelViewHolder.linkView.setVisibility(View.VISIBLE);
                channelViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The provider id is preferred when it parsed and is in the catalog;
                        // otherwise the lxd id is used.
                        if (providerChannelId != -1 && channelCatalog.hasChannel(providerChannelId)) {
                            PlaybackRouter.openVodChannel(context, providerChannelId);
                        } else if (lxdChannelId != -1) {
                            PlaybackRouter.openVodChannel(context, lxdChannelId);
                        }
                    }
                });
            } else {
                channelViewHolder.linkView.setVisibility(View.GONE);
                // Clears any listener left by an earlier binding of this recycled holder.
                channelViewHolder.button.setOnClickListener(null);
            }
        }
    }

    /**
     * Null and empty strings return -1 without calling the parser.
     */
    private static long parseChannelId(String channelId) {
        if ((channelId == null) || channelId.isEmpty()) {
            return -1;
        }
        return ChannelIdParser.parse(channelId);
    }

    /**
     * @param channel channel that is represented
     * @return the icon to the right of the category
     */
    private Drawable getModeIcon(LiveChannel channel) {
        Drawable icon = null;

        // Only SUBSCRIBED_NON_PLAYABLE has an icon. Every other mode returns null, and the header
        // then hides its icon view.
        switch (channel.mode) {
            case SUBSCRIBED_NON_PLAYABLE:
                // si el canal es suscrito pero no reproducible se obtiene el icono de pvr
                icon = VectorDrawableCompat.create(this.context.getResources(), R.drawable.ic_pvr_icon, null);
                break;
            case NON_SUBSCRIBED:
            default:
                break;
        }
        return icon;
    }

    /**
     * Método utilizado para decidir que tipo de vista utilizar en cada canal.
     *
     * @param position posición del canal dentro de la lista de canales.
     */
    @Override
    public int getItemViewType(int position) {
        int result = ITEM_VIEW_TYPE_CHANNEL;

        final LiveChannel channel = this.channels.get(position);
        // A row with id -1 is a separator header, not a channel.
        if (channel.id == -1L) {
            result = ITEM_VIEW_TYPE_LABEL;
        }

        return result;
    }

    /**
     * Devuelve el ID del canal
     */
    @Override
    public long getItemId(int position) {
        // Header rows all report -1 here.
        long result = -1L;

        if (getItemCount() == 0) {
            result = -1L;
        } else if (this.channels != null) {
            final LiveChannel channel = this.channels.get(position);
            if (channel != null) {
                result = channel.id;
            }
        }

        return result;
    }

    /**
     * Cuenta el número de elementos en el Grid (filas), que será igual a los elementos de la lista de canales
     */
    @Override
    public int getItemCount() {
        int result = 0;
        // A null list counts as empty.
        if (this.channels != null) {
            result = this.channels.size();
        }
        return result;
    }

    /**
     * La clase ViewHolder con las asignaciones de controles para el EPGViewPager de un canal.
     */
    @VisibleForTesting
    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public EPGViewPager pager;
        public View button;
        public ChannelImageView channelImage;
        public DecoratorTextView linkView;

        public ChannelViewHolder(final View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.viewpager_epg_list);
            channelImage = itemView.findViewById(R.id.image_channel_epg_list);
            linkView = itemView.findViewById(R.id.link_channel_epg_list);
            button = itemView.findViewById(R.id.button_channel_epg_list);

            // Reads the button's declared layout width, not its measured width, so the result is a
            // pixel size only when that width is fixed. For example, a percent of 0.4 times a
            // width of 200 gives an image width of 80.
            int buttonWidth = button.getLayoutParams().width;
            ConstraintLayout.LayoutParams channelImageParams = (ConstraintLayout.LayoutParams) channelImage.getLayoutParams();
            if (channelImageParams != null) {
                float channelImageWidth = channelImageParams.matchConstraintPercentWidth * buttonWidth;
                channelImage.setWidth((int) channelImageWidth);
            }
        }
    }

    /**
     * The view holder class for the label that separate the live channels and the special
     * mode channels.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public HeaderViewHolder(final View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_header_item_epg_list);
            iconView = itemView.findViewById(R.id.image_header_item_epg_list);
        }
    }
}
