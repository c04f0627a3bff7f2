/*
 * Binds catch-up channels to cover cells in a grid. Every position uses one custom view type, with
 * no footer or spacer rows. Each cell's container is sized from coverSize, with the height derived
 * at a fixed ratio. On bind, a channel with a title shows the title as upper-case text and hides
 * the image view. The image URL is still requested whenever one exists. A click opens the channel
 * with a breadcrumb that records its grid position.
 */
package com.melvero.mca.go.catchup.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.widgets.fonts.FontStyle;
import com.melvero.mca.go.common.widgets.layouts.ChannelCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.ChannelImageLoadListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;

import java.util.StringTokenizer;

public final class ChannelCoverAdapter extends BaseCoverAdapter<ItaasChannel> {

    public ChannelCoverAdapter(Context context, Breadcrumb breadcrumb) {
        super(context, breadcrumb);
    }

    @Override
    public final boolean isFooterPosition(int position) {
        return false;
    }

    @Override
    public final boolean isSpacerPosition(int position) {
        return false;
    }

    @Override
    public final void setCoverSize(int coverSize) {
        // Must be set before view holders are created, since both creation and binding read
        // coverSize.
        this.coverSize = coverSize;
    }

    @Override
    public final int getCustomViewType(int position) {
        // A single constant type, so every cell is inflated from the same layout.
        return 5;
    }

    @Override
    public final BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_cover_channel_catchup, parent, false);
        int width = coverSize;
        // The height keeps a 1.84:1 ratio and truncates; for example, coverSize 368 gives 368 /
        // 1.84 = 200.
        int height = (int)(coverSize/1.84);
        return new ChannelViewHolder(view, width, height);
    }

    @Override
    public final void bindCustomViewHolder(final BaseViewHolder viewHolder, final int position) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        int size = coverSize;
        // A holder can be rebound to a different channel, so the previous content is cleared
        // first.
        holder.coverLayout.clear();
        String params = size + " x " + holder.coverLayout.getPercentWidth();
        // The image width is the cover size times the layout's percent width, truncated; for
        // example, 400 × 0.5 gives 200.
        holder.coverLayout.setImageViewWidth((new Double(size * holder.coverLayout.getPercentWidth())).intValue());
        ItaasChannel channel = getItemAt(position);

        if (channel != null) {
            ChannelCoverLayout coverLayout = holder.coverLayout;
            // The requested image width follows the width just set on the layout, and 0 is passed
            // as the second size.
            String imageUrl = ImageUrlBuilder.buildUrl(ChannelCoverLayout.getChannelImageUrl(channel), coverLayout.imageWidth, 0);
            if (channel.title != null && !channel.title.isEmpty()) {
                String title = channel.title;
                // Single-word titles are kept on one line
                if (new StringTokenizer(title).countTokens() == 1) {
                    coverLayout.titleView.setMaxLines(1);
                } else {
                    coverLayout.titleView.setMaxLines(2);
                }
                coverLayout.titleView.setText(title.toUpperCase());
                coverLayout.titleView.setTypeface(FontUtils.getTypeface(coverLayout.context, FontStyle.EXTRA_BOLD));
                coverLayout.imageView.setVisibility(View.GONE);
                coverLayout.titleView.setVisibility(View.VISIBLE);
            } else if (imageUrl == null) {
                coverLayout.imageView.setVisibility(View.GONE);
                coverLayout.titleView.setVisibility(View.GONE);
            }
            if (imageUrl != null) {
                // Runs in both branches above whenever a URL exists, including when the title is
                // shown.
                coverLayout.imageView.setListener(new ChannelImageLoadListener(coverLayout, channel));
                coverLayout.imageView.setCustomScaleType(ImageView.ScaleType.CENTER_INSIDE);
                coverLayout.imageView.loadImageUrl(imageUrl, coverLayout.imageWidth, coverLayout.imageHeight);
            }
            // Set on each bind so the listener captures the current position and channel.
            holder.coverLayout.setOnClickListener(v -> {
                onChannelClick(position, viewHolder, channel, v);
            });
        }
    }

    public static class ChannelViewHolder extends BaseViewHolder {
        private static final String TAG = "a";

        public ChannelCoverLayout coverLayout;
            
        /**
         * Sizes the cell's container to the given width and height before the cover widget is
         * looked up.
         */
        public ChannelViewHolder(View itemView, int width, int height) {
            super(itemView);
            ConstraintLayout layout = itemView.findViewById(R.id.layout_container_cover);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Without layout params, new ones are created; otherwise the existing params are
            // changed in place.
            if (params == null) {
                layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            } else {
                params.width = width;
                params.height = height;
            }
            coverLayout = itemView.findViewById(R.id.widget_cover_channel_catchup);
        }
    }

    private static void onChannelClick(final int position, final BaseCoverAdapter.BaseViewHolder viewHolder, final ItaasChannel channel, final View view) {
        // The breadcrumb records the access event and the clicked position for analytics.
        final Breadcrumb breadcrumb = new Breadcrumb.Builder()
                .withEventType(PlayerEventType.BROWSE_CATCHUPCHANNEL_ACCESS)
                .withPosition(position)
                .breadcrumb;

        ContentActions.openChannel(viewHolder.itemView.getContext(), channel, breadcrumb);
    }
}
