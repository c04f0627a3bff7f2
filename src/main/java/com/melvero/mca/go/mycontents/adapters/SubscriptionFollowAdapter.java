/*
 * Binds followed series, taken from UserTag entries, into poster rows with a title, episode
 * subtitle, genre, cover, catch-up icon, resume bar and remove button. createContentViewHolder
 * inflates the follow row and builds a FollowViewHolder, with this adapter as its UserTagListener.
 * bindContentViewHolder fills that holder from one tag. The poster sizes, the subscriptions list,
 * the progress widths and the popup-menu flag come from TaggedContentAdapter.
 */
package com.melvero.mca.go.mycontents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.ResumeLayout;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.mycontents.callbacks.UserTagListener;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.List;

/**
 * Adapter to show Follow tagged contents with poster layout.
 * @see TaggedContentAdapter
 */
public final class SubscriptionFollowAdapter extends TaggedContentAdapter {

    public SubscriptionFollowAdapter(Context context, int posterWidth, int posterHeight, List<Subscription> subscriptions) {
        super(context, posterWidth, posterHeight, subscriptions);
    }

    @Override
    public final TaggedContentAdapter.ContentViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_mytv_follow, parent, false);
        // Passing this as the listener sends the remove button's action back to this adapter
        // through dispatchAction.
        return new FollowViewHolder(itemView, this);
    }

    @Override
    protected final void bindContentViewHolder(TaggedContentAdapter.ContentViewHolder contentHolder, UserTag tag) {
        final FollowViewHolder holder = (FollowViewHolder)contentHolder;
        // The bar is wide when the popup menu is enabled and narrow otherwise; this replaces the
        // wide width set when the holder was created.
        final int progressWidth = isPopupMenuEnabled ? wideProgressWidth : narrowProgressWidth;

        final SerieItem serie = tag.taggedContent;
        holder.titleView.setSerieNameText(serie);
        holder.subtitleView.setEpisodeText(serie);
        holder.genreView.setGenreText(serie, R.string.genre_serie, 1);
        
        // Set the image covers, using the given sizes in order to load the appropiate cover.
        holder.coverView.clearCover();
        // The cover is cleared first because holders are reused for other rows. It is then set
        // from the serie, the poster size and the adapter's subscriptions.
        holder.coverView.setVodCoverWithSubscriptions(serie, posterWidth, posterHeight, subscriptions);
        
        // A null serie hides the catch-up icon instead of reading its commercialization type.
        final boolean isExternalCatchup = serie != null && serie.getCommercializationType() == CommercializationType.EXTERNAL_CATCHUP;
        holder.externalCatchupIcon.setVisibility(isExternalCatchup ? View.VISIBLE : View.GONE);
        
        // resume
        final SimpleItem catalogItem = tag.taggedContent;
        // The resume value comes from the tag itself, not from a separate resume lookup.
        final int resume = tag.resumeValue;
        holder.resumeLayout.setProgressBarWidth(progressWidth);
        holder.resumeLayout.setResume(catalogItem, resume);

        // remove button
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind and captures this row's tag, so a recycled
                // holder acts on the tag it currently shows.
                holder.dispatchAction(v, tag);
            }
        });
    }

    static final class FollowViewHolder extends TaggedContentAdapter.ContentViewHolder {
        private MovieCoverLayout coverView;
        private DecoratorTextView titleView;
        private ImageView externalCatchupIcon;
        private DecoratorTextView subtitleView;
        private DecoratorTextView genreView;
        private ResumeLayout resumeLayout;
        private View removeButton;

        FollowViewHolder(View view, UserTagListener listener) {
            super(view, listener);
            coverView = (MovieCoverLayout) view.findViewById(R.id.cover_image_mytv_follow);
            // The cover gets the poster size once, at creation; a view without layout params keeps
            // its inflated size.
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.width = posterWidth;
                layoutParams.height = posterHeight;
            }
            titleView = (DecoratorTextView) view.findViewById(R.id.text_title_mytv_follow);
            externalCatchupIcon = (ImageView) view.findViewById(R.id.image_external_catchup_mytv_follow);
            subtitleView = (DecoratorTextView) view.findViewById(R.id.text_subtitle_mytv_follow);
            genreView = (DecoratorTextView) view.findViewById(R.id.text_genre_mytv_follow);
            resumeLayout = (ResumeLayout) view.findViewById(R.id.widget_resume);
            // Only a starting width; each bind replaces it with the width that depends on the
            // popup-menu flag.
            resumeLayout.setProgressBarWidth(wideProgressWidth);
            removeButton = view.findViewById(R.id.widget_remove);
        }

    }

}
