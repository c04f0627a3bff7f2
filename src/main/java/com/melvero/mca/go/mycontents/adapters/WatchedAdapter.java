/*
 * Renders one row per user tag, with cover poster, a title plus an episode subtitle for episodes,
 * the latest tag creation date, a genre label, a resume progress bar and a remove button. The base
 * adapter calls createContentViewHolder for content rows and bindContentViewHolder only for rows
 * whose taggedContentID is not -1, so loading rows never reach this code. Layout depends on the
 * static isPopupMenuEnabled flag set by TaggedContentAdapter.loadSettings and on the static sizes
 * the constructor stores. The remove button reaches this adapter's onTagClick through the holder's
 * dispatchAction.
 */
package com.melvero.mca.go.mycontents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.ResumeLayout;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.mycontents.callbacks.UserTagListener;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.type.MovieType;

import java.util.List;

/**
 * Adapter for watched UserTag views.
 */
public final class WatchedAdapter extends TaggedContentAdapter
{
	/**
	 * The base constructor stores animationResId and layoutResId as the static posterWidth and
	 * posterHeight. These are shared by all adapters, so the last adapter built sets the size used
	 * by every holder and cover.
	 */
	public WatchedAdapter(final Context context, final int animationResId, final int layoutResId, List<Subscription> subscriptions)
	{
		super(context, animationResId, layoutResId, subscriptions);
	}

	@Override
	public final ContentViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent)
	{
		final View view = inflater.inflate(R.layout.item_mytv_watched, parent, false);
		// The adapter itself is the holder's listener, so a row tap reaches onFilterSelected and
		// the remove button reaches onTagClick.
		return new WatchedViewHolder(view, this);
	}


	@Override
	protected final void bindContentViewHolder(ContentViewHolder holder, final UserTag tag)
	{
		// At this point we are assured of running on the UI thread.
		final WatchedViewHolder viewHolder = (WatchedViewHolder) holder;

		// Tag content
		final SerieItem content = tag.taggedContent;

		// Null content falls back to UNKNOWN, which takes the non-episode branches below.
		final MovieType movieType = content != null ? content.getMovieType() : MovieType.UNKNOWN;

		// Cover
		viewHolder.coverImage.clearCover();
		// The cover is cleared first because a recycled holder may still show the poster of the
		// row it bound before.
		viewHolder.coverImage.setVodCoverWithSubscriptions(content, posterWidth, posterHeight, subscriptions);

		// Title text
		if (movieType == MovieType.EPISODE)
		{
			// Single line for the title in the case of episode that will show the episode name (if possible)
			if (!isPopupMenuEnabled)
			{
				// Line settings are set in both branches because holders are reused; without the
				// reset, a row that last showed an episode would keep its single-line title.
				viewHolder.titleText.setSingleLine(true);
			}

			viewHolder.titleText.setSerieNameText(content);
			viewHolder.subtitleText.setEpisodeText(content);
			viewHolder.subtitleText.setVisibility(View.VISIBLE);
		}
		else
		{
			// Two lines for the title in the case of not episode
			if (!isPopupMenuEnabled)
			{
				viewHolder.titleText.setSingleLine(false);
				viewHolder.titleText.setMaxLines(2);
			}

			viewHolder.titleText.setTitleText(content);
			viewHolder.subtitleText.setVisibility(View.GONE);
		}

		// Time text
		if (tag != null && tag.tags != null)
		{
			long time;
			if (tag.tags.length > 1)
			{
				// With two or more tag entries, the newer of the first two creation dates is
				// shown; for example, dates 100 and 250 give 250.
				time = Math.max(tag.tags[0].creationDate, tag.tags[1].creationDate);
			}
			else
			{
				time = tag.tags[0].creationDate;
			}
			viewHolder.timeText.setText(DeviceUtils.formatDate(time));
			viewHolder.timeText.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.timeText.setVisibility(View.GONE);
		}

		// Genre text
		if (movieType == MovieType.EPISODE)
		{
			if (isPopupMenuEnabled)
			{
				viewHolder.genreText.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.genreText.setText(R.string.genre_serie);
				viewHolder.genreText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			viewHolder.genreText.setGenreText(content, 1);
			viewHolder.genreText.setVisibility(View.VISIBLE);
		}

		// Resume
		final SimpleItem resumeContent = tag.taggedContent;
		final int position = tag.resumeValue;
		// The wide width is 12% of screen width and the narrow one is 12% of screen height; on a
		// 1080 by 1920 screen that gives 129 or 230.
		final int resumeProgressBarWidth = isPopupMenuEnabled ? wideProgressWidth : narrowProgressWidth;

		viewHolder.resumeLayout.setProgressBarWidth(resumeProgressBarWidth);
		viewHolder.resumeLayout.setResume(resumeContent, position);

		// Remove button
		viewHolder.removeButton.setOnClickListener(v -> viewHolder.dispatchAction(v, tag));
	}

	static final class WatchedViewHolder extends ContentViewHolder
	{
		// Views to fill
		private MovieCoverLayout coverImage;

		private DecoratorTextView titleText;
		private DecoratorTextView subtitleText;
		private ResumeLayout resumeLayout;
		private DecoratorTextView timeText;
		private DecoratorTextView genreText;
		private View removeButton;

		WatchedViewHolder(final View view, UserTagListener listener)
		{
			super(view, listener);
			coverImage = view.findViewById(R.id.cover_image_mytv_watched);
			final ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
			if (layoutParams != null)
			{
				layoutParams.width = posterWidth;
				layoutParams.height = posterHeight;
			}
			titleText = view.findViewById(R.id.text_title_mytv_watched);
			subtitleText = view.findViewById(R.id.text_subtitle_mytv_watched);
			resumeLayout = view.findViewById(R.id.widget_resume);
			timeText = view.findViewById(R.id.text_time_mytv_watched);
			genreText = view.findViewById(R.id.text_genre_mytv_watched);
			removeButton = view.findViewById(R.id.widget_remove);
		}
	}
}
