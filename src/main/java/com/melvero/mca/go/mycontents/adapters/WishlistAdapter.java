/*
 * Renders one row per user tag, with title, genre, cover poster, an icon for external catch-up
 * content, a resume progress bar and a remove button. The base adapter creates a
 * WishlistViewHolder for content rows and calls bindContentViewHolder only for rows whose
 * taggedContentID is not -1. Sizes come from the static fields of TaggedContentAdapter. The remove
 * button goes through onActionClicked and dispatchAction to this adapter's onTagClick, which shows
 * a delete popup when isPopupMenuEnabled is set and otherwise reports the removal at once.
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
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.List;

/**
 * Adapter for wishlist UserTag views.
 */
public final class WishlistAdapter extends TaggedContentAdapter
{
	public WishlistAdapter(final Context context, final int animationResId, final int layoutResId, List<Subscription> subscriptions)
	{
		super(context, animationResId, layoutResId, subscriptions);
	}

	@Override
	public final ContentViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent)
	{
		final View view = inflater.inflate(R.layout.item_mytv_wishlist, parent, false);
		// Passing this adapter as the listener ties row taps and remove clicks back to its
		// onFilterSelected and onTagClick.
		return new WishlistViewHolder(view, this);
	}

	@Override
	protected final void bindContentViewHolder(ContentViewHolder holder, final UserTag tag)
	{
		// At this point we are assured of running on UI thread.
		final WishlistViewHolder viewHolder = (WishlistViewHolder) holder;

		// isPopupMenuEnabled selects 12% of screen width instead of 12% of screen height for the
		// progress bar.
		final int resumeProgressBarWidth = isPopupMenuEnabled ? wideProgressWidth : narrowProgressWidth;

		// Tag content
		final VoDItem content = tag.taggedContent;

		// Titles
		viewHolder.titleText.setTitleText(content);
		viewHolder.genreText.setGenreText(content, 1);

		// Cover
		viewHolder.coverImage.clearCover();
		viewHolder.coverImage.setVodCoverWithSubscriptions(content, posterWidth, posterHeight, subscriptions);

		// External Catch-up icon
		final boolean isExternalCatchup = content != null && content.getCommercializationType() == CommercializationType.EXTERNAL_CATCHUP;
		// Visibility is set in both cases so a recycled holder drops the icon of a former row;
		// null content hides the icon.
		viewHolder.externalCatchupIcon.setVisibility(isExternalCatchup ? View.VISIBLE : View.GONE);

		// Resume
		final SimpleItem resumeContent = tag.taggedContent;
		final int position = tag.resumeValue;
		viewHolder.resumeLayout.setProgressBarWidth(resumeProgressBarWidth);
		viewHolder.resumeLayout.setResume(resumeContent, position);

		// Remove button
		viewHolder.removeButton.setOnClickListener(v -> viewHolder.onActionClicked(tag, v));
	}

	static final class WishlistViewHolder extends ContentViewHolder
	{
		ResumeLayout resumeLayout;

		// Views to fill
		private MovieCoverLayout coverImage;
		DecoratorTextView genreText;
		private View removeButton;

		DecoratorTextView titleText;
		private ImageView externalCatchupIcon;

		@SuppressWarnings("WeakerAccess")
		WishlistViewHolder(final View view, UserTagListener listener)
		{
			// Cover bounds are forced to the static poster size before any bind, so every row's
			// cover takes the same space.
			super(view, listener);
			coverImage = view.findViewById(R.id.cover_image_mytv_wishlist);
			final ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
			if (layoutParams != null)
			{
				layoutParams.width = posterWidth;
				layoutParams.height = posterHeight;
			}
			titleText = view.findViewById(R.id.text_title_mytv_wishlist);
			externalCatchupIcon = view.findViewById(R.id.image_external_catchup_mytv_wishlist);
			resumeLayout = view.findViewById(R.id.widget_resume);
			genreText = view.findViewById(R.id.text_genre_mytv_wishlist);
			removeButton = view.findViewById(R.id.widget_remove);
		}

		/**
		 * Forwards to dispatchAction, swapping the arguments into its view-then-tag order.
		 */
		private void onActionClicked(final UserTag tag, final View view)
		{
			dispatchAction(view, tag);
		}

	}
}
