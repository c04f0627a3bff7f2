/*
 * Loads artwork for schedules, video frames, editorial items, covers, banners and subscriptions
 * into a NetworkImageView, and draws a placeholder for content the user is not subscribed to.
 * Every item loader follows the same steps. It sizes the view first, then shows the error
 * placeholder for a null item. Otherwise it builds a sized URL with ImageUrlBuilder, loads it
 * through the inherited loadImage with the error placeholder enabled, and sets the content
 * description to the item's id. The single-width overloads derive a 16:9 height before delegating.
 */
package com.melvero.mca.go.common.widgets.images.networkimages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.subscriptions.model.SubscriptionBean;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.bff.BFFImage;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.interfaces.CoverItem;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem;
import com.melvero.mca.gvpclient.model.interfaces.VideoFrameItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

public class CoverImageView extends NetworkImageView {

    private static String TAG = "CoverImageView";

    /**
     * Scaled non-subscribed icons keyed by side length in pixels, static so all instances share
     * them; this is separate from the parent's private cache of unavailable-image drawables.
     */
    private static SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();
    /**
     * Decoded once on first use by setNonSubscribedCover and then reused as the source for every
     * scaled copy.
     */
    private static Bitmap nonSubscribedBitmap;

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Works like loadScheduleImage but goes through loadImageWithTimeout so the upcoming filter
     * color can be applied to the image.
     */
    public final void loadUpcomingScheduleImage(LiveSchedule schedule, int width, int height) {
        // Sizing comes before the null check because setImageDrawableError draws nothing while the
        // stored width or height is zero.
        setSize(width, height);
        if (schedule == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(schedule.getVideoFrameImageUrl(), width, height);
        // The color is passed as the last argument of loadImageWithTimeout, which hands that value
        // to the loader options' setTintColor.
        int filterColor = ResourcesCompat.getColor(getResources(), R.color.filter_upcoming, null);
        loadImageWithTimeout(thumbnailUrl, width, height, true, filterColor);
        // Uses the schedule id, so the view can be found by the item it shows rather than by URL.
        setContentDescription(String.valueOf(schedule.id));
    }

    public final void loadScheduleImage(LiveSchedule schedule, int width, int height) {
        setSize(width, height);
        if (schedule == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(schedule.getVideoFrameImageUrl(), width, height);
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(schedule.id));
    }

    public final void loadVideoFrameImage(VideoFrameItem videoFrameItem, int width, int height) {
        setSize(width, height);
        if (videoFrameItem == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(videoFrameItem.getVideoFrameImageUrl(), width, height);
        videoFrameItem.getId();
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(videoFrameItem.getId()));
    }

    public final void loadBffImage(BFFImage bffImage, int width, int height) {
        setSize(width, height);
        if (bffImage == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(bffImage.getUrl(), width, height);
        loadImage(thumbnailUrl, width, height, true);
    }

    public final void loadEditorialImage(EditorialItem item, int width) {
        // Integer truncation of width / 1.78, e.g. width 320 gives 179.77, so height 179.
        int height = (int) (width / 1.78); // 16/9
        loadEditorialImage(item, width, height);
    }

    public final void loadEditorialImage(EditorialItem item, int width, int height) {
        setSize(width, height);
        if (item == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(item.getEditorialImageUrl(), width, height);
        item.getId();
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(item.getId()));
    }

    public final void loadLandscapeCoverImage(LandscapeCoverItem landscapeCoverItem, int width) {
        int height = (int) (width / 1.78); // 16/9
        loadLandscapeCoverImage(landscapeCoverItem, width, height);
    }

    public final void loadLandscapeCoverImage(LandscapeCoverItem landscapeCoverItem, int width, int height) {
        setSize(width, height);
        if (landscapeCoverItem == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(landscapeCoverItem.getLandscapeCoverImageUrl(), width, height);
        landscapeCoverItem.getId();
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(landscapeCoverItem.getId()));
    }

    public final void loadCoverImage(CoverItem coverItem, int width, int height) {
        setSize(width, height);
        if (coverItem == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(coverItem.getCoverImageUrl(), width, height);
        coverItem.getId();
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(coverItem.getId()));
    }

    /**
     * Behaves the same as calling loadLandscapeCoverImage(item, width), with the 16:9 height and
     * loading done inline.
     */
    public final void loadLandscapeCoverImageDirect(LandscapeCoverItem landscapeCoverItem, int width) {
        int height = (int) (width / 1.78); // 16/9
        setSize(width, height);
        if (landscapeCoverItem == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(landscapeCoverItem.getLandscapeCoverImageUrl(), width, height);
        landscapeCoverItem.getId();
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(landscapeCoverItem.getId()));
    }

    public final void loadBannerImage(BannerItem bannerItem, int width, int height) {
        setSize(width, height);
        if (bannerItem == null) {
            setImageDrawableError();
            return;
        }

        String bannerUrl = ImageUrlBuilder.buildUrl(bannerItem.getBannerImageUrl(), width, height);
        bannerItem.getBannerId();
        loadImage(bannerUrl, width, height, true);
        setContentDescription(String.valueOf(bannerItem.getBannerId()));
    }

    public final void loadSubscriptionImage(ItaasSubscription subs, int width, int height) {
        setSize(width, height);
        if (subs == null) {
            setImageDrawableError();
            return;
        }
        // Only subs is null-checked; subs.images is dereferenced directly, so it must be non-null.
        String picUrl = ImageUrlBuilder.buildUrl(subs.images.getBannerImageUrl(), width, height);
        loadImage(picUrl, width, height, true);
        setContentDescription(String.valueOf(subs.id));
    }


    public final void loadSubscriptionCoverImage(SubscriptionBean subscriptionBean, int width) {
        // Force a 16:9 cover image.
        int height = (int) (width / 1.78);
        loadSubscriptionCoverImage(subscriptionBean, width, height);
    }

    public final void loadSubscriptionCoverImage(SubscriptionBean subscriptionBean, int width, int height) {
        setSize(width, height);
        if (subscriptionBean == null) {
            setImageDrawableError();
            return;
        }

        String thumbnailUrl = ImageUrlBuilder.buildUrl(subscriptionBean.getImageUrl(), width, height);
        subscriptionBean.getId();
        loadImage(thumbnailUrl, width, height, true);
        setContentDescription(String.valueOf(subscriptionBean.getId()));
    }

    /**
     * Unlike the item loaders, this goes through loadImageUrlWithFallback, so the content
     * description becomes the URL.
     */
    public final void loadImageUrl(String url, int width) {
        int height = (int) (width / 1.78); // 16/9
        loadImageUrlWithFallback(url, width, height, true);
    }

    public final void loadImageUrl(String url, int width, int height) {
        loadImageUrlWithFallback(url, width, height, true);
    }

    /**
     * When errorDrawable is false, a null URL hides the view (GONE) instead of drawing the
     * placeholder. An empty URL is not caught here but by loadImageWithTimeout, which applies the
     * same choice.
     */
    public final void loadImageUrlWithFallback(String url, int width, int height, boolean errorDrawable) {
        setSize(width, height);
        if (url == null) {
            if (errorDrawable) {
                setImageDrawableError();
            } else {
                setVisibility(View.GONE);
            }
        } else {
            this.loadImage(url, width, height, errorDrawable);
            setContentDescription(url);
        }
    }

    /**
     * Shows the non-subscribed icon centered at a fraction of the view width instead of a network
     * image. The view is made visible because an earlier failed load may have hidden it.
     */
    public void setNonSubscribedCover(int width, int height) {
        setSize(width, height);
        if (nonSubscribedBitmap == null) {
            nonSubscribedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.non_subscribed_icon);
        }
        setVisibility(View.VISIBLE);
        setScaleType(ImageView.ScaleType.CENTER);

        // Landscape views use a quarter of the width for the icon; portrait or square views (width
        // <= height) use half.
        float sizeSideFactor = 0.25f;
        if (width <= height) {
            sizeSideFactor = 0.5f;
        }

        // Example: width 400, height 225 gives sizeSide 100; a 64x48 icon then scales to 100x75,
        // since 48 * 100 / 64 = 75. Multiplying before dividing keeps the integer result exact
        // here. A width that yields sizeSide 0 makes createScaledBitmap fail.
        int sizeSide = (int)(width * sizeSideFactor);
        int newHeight = nonSubscribedBitmap.getHeight() * sizeSide / nonSubscribedBitmap.getWidth();
        // The key is only the side length, because the height follows from the same source bitmap.
        // Views of equal width and orientation therefore share one Drawable instance.
        Drawable drawable = drawableCache.get(sizeSide);
        if (drawable == null) {
            Bitmap newbitmap = Bitmap.createScaledBitmap(nonSubscribedBitmap, sizeSide, newHeight, false);
            drawable = new BitmapDrawable(getResources(), newbitmap);
            drawableCache.put(sizeSide, drawable);
        }
        setImageDrawable(drawable);
    }

    /**
     * Unlike the no-argument version, this one ignores non-positive sizes entirely: it neither
     * resizes nor draws the placeholder.
     */
    public void setImageDrawableError(int width, int height) {
        if (width > 0 && height > 0) {
            setSize(width, height);
            setImageDrawableError();
        }
    }

}
