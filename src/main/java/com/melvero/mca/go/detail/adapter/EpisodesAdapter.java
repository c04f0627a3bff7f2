/*
 * Binds each EpisodeItem to a row from its ItaasEpisode and a ContentItem, taken from rightsCache
 * when present or else built on the spot from userRights. The row's visible buttons follow the
 * commercialization type and whether that content has a right end date, and their taps go to the
 * EpisodeCallback. selectedPosition decides which row shows its description. The two nested
 * classes are meant to run as a pair: the loader builds the cache on a background thread from a
 * snapshot of items, and the updater installs it and redraws every row.
 */
package com.melvero.mca.go.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import android.util.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.data.download2.EpisodeItem;
import com.melvero.mca.go.h.listeners.EpisodeCallback;
import com.melvero.mca.go.utils.catalog.CatalogUtils;
import com.melvero.mca.gvpclient.model.MovieTag;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The episodes of the selected season in the VoD detail (catalogue path). A row shows the episode's
 * title and the buttons its commercialization and the user's rights allow: play, rent, the
 * channel's web, download (or, once downloaded, its actions). Tapping a row selects it and opens
 * its synopsis. The playable content of each episode, with the user's right, is built in the
 * background into rightsCache (RightsCacheLoader, RightsCacheUpdater).
 */
public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    private final Context context;
    private final EpisodeCallback callback;
    public List<EpisodeItem> items;
    /**
     * -1 means no row is selected yet.
     */
    public int selectedPosition = -1;
    public EpisodeItem lastSelected;
    public List<UserRight> userRights;
    public List<MovieTag> movieTags;
    /**
     * Set from outside the adapter; nothing in this class reads it.
     */
    public LongSparseArray<ResumeData> resumeData;
    /** Playable content of each episode by its id. */
    public LongSparseArray<ContentItem> rightsCache;

    public EpisodesAdapter(Context context, EpisodeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list instead of failing.
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final EpisodeItem episodeItem = items.get(position);
        final ItaasEpisode episode = episodeItem.item;
        // Rows are recycled, so a row without an episode must clear everything a previous bind
        // set, including the click listeners.
        if (episode == null) {
            holder.title.setText(null);
            holder.description.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            bind(holder.play, false, null);
            bind(holder.rent, false, null);
            bind(holder.externalCatchup, false, null);
            bind(holder.download, false, null);
            return;
        }
        ContentItem cached = rightsCache != null ? rightsCache.get(episode.id) : null;
        // Until the cache arrives, the content is built here on the main thread for each bind.
        final ContentItem content = cached != null ? cached : ContentItem.create(episode, userRights);
        // The episode's current download info is copied onto the content on every bind, including
        // a cached one, so the cache never shows a stale download state.
        content.setDownloadInfo(episodeItem.downloadInfo);

        holder.title.setText(context.getString(R.string.episode_title, episode.episodeNumber, episode.title));
        holder.description.setText(episode.description);
        holder.description.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The previous and the new position are both redrawn, so the old row hides its
            // description and the tapped one shows it.
            int previous = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            lastSelected = episodeItem;
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        });

        CommercializationType type = episode.getCommercializationType();
        // A right counts only when its end date is positive; a content with 0 has none.
        boolean hasRight = content.rightsEndDate > 0;
        boolean external = type == CommercializationType.EXTERNAL_CATCHUP || type == CommercializationType.NETWORK_CATCHUP;
        // Catch-up episodes show only the external button. A TVOD episode shows play when the user
        // holds a right and rent when not, and any other type shows play.
        bind(holder.play, !external && (hasRight || type != CommercializationType.TVOD), v -> callback.onPlay(content));
        bind(holder.rent, type == CommercializationType.TVOD && !hasRight, v -> callback.onRentEpisode(episode));
        bind(holder.externalCatchup, external, v -> callback.onPlayEpisode(episode));
        // The tap goes to onRent while the episode has no download info, and to onBuy once it has
        // some.
        bind(holder.download, CatalogUtils.INSTANCE.isItaasDownloadable(episode), v -> {
            if (episodeItem.downloadInfo == null) {
                callback.onRent(content);
            } else {
                callback.onBuy(content);
            }
        });
    }

    /**
     * A null listener clears any click handler left from a previous bind of the recycled view.
     */
    private static void bind(View button, boolean visible, View.OnClickListener listener) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final View play;
        final View rent;
        final View externalCatchup;
        final View download;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.episode_title);
            description = itemView.findViewById(R.id.episode_description);
            play = itemView.findViewById(R.id.episode_play);
            rent = itemView.findViewById(R.id.episode_rent);
            externalCatchup = itemView.findViewById(R.id.episode_external_catchup);
            download = itemView.findViewById(R.id.episode_download);
        }
    }

    /**
     * Builds, off the main thread, the playable content of each episode of the adapter with the
     * user's right to it.
     */
    public static final class RightsCacheLoader implements Callable<LongSparseArray<ContentItem>> {

        private final List<EpisodeItem> items;
        private final EpisodesAdapter adapter;

        public RightsCacheLoader(EpisodesAdapter adapter) {
            this.adapter = adapter;
            // The episode list is copied when the loader is made, so later changes to the
            // adapter's list do not affect the loop. userRights, however, is read when call runs.
            this.items = new ArrayList<>(adapter.items);
        }

        @Override
        public LongSparseArray<ContentItem> call() {
            LongSparseArray<ContentItem> cache = new LongSparseArray<>();
            for (EpisodeItem episodeItem : items) {
                if (episodeItem.item != null) {
                    // Episodes without an ItaasEpisode are skipped. If two episodes share an id,
                    // the later one overwrites the earlier.
                    cache.put(episodeItem.item.id, ContentItem.create(episodeItem.item, adapter.userRights));
                }
            }
            return cache;
        }
    }

    /**
     * Hands the playable contents built by RightsCacheLoader to the adapter and redraws its rows.
     */
    public static final class RightsCacheUpdater implements Consumer<LongSparseArray<ContentItem>> {

        private final EpisodesAdapter adapter;

        public RightsCacheUpdater(EpisodesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void accept(LongSparseArray<ContentItem> cache) {
            // The whole cache is replaced and every row is rebound, so each row picks up its
            // content from the new map.
            adapter.rightsCache = cache;
            adapter.notifyDataSetChanged();
        }
    }
}
