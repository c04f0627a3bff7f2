/*
 * Image view that fetches a remote image through the ImageLoader resolved from Koin, using Glide
 * options with full disk caching. setSize records the target size and writes it into the layout
 * params. A successful load shows the bitmap with a scale type chosen from its size. A cleared
 * load shows a scaled "unavailable" placeholder or hides the view. The optional listener hears
 * once the view reaches a final state. The pending request is kept so reset can cancel it.
 */
package com.melvero.mca.go.common.widgets.images.networkimages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.common.imageloader.GlideImageLoader;
import com.melvero.mca.go.common.imageloader.ImageLoader;
import com.melvero.mca.go.common.imageloader.Target;
import com.melvero.mca.go.common.widgets.images.networkimages.listener.ImageLoadListener;

public class NetworkImageView extends AppCompatImageView {

    private static final String TAG = "NetworkImageView";

    /**
     * Lazily decoded source for the placeholder, shared by all instances.
     */
    private static Bitmap unavailableBitmap;
    /**
     * Scaled placeholders keyed by side length, shared by all instances.
     */
    private static SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();
    /**
     * Background captured by initBackground; restoreBackground re-applies it, so a background set
     * some other way is replaced on the next reset or error.
     */
    private Drawable backgroundDrawable;
    private Drawable errorDrawable;
    /**
     * Handle of the latest load, passed to the loader's clear in reset.
     */
    private Target imageRequest;
    /**
     * When false, errors still restore the background and notify the listener but draw no
     * placeholder; reset turns this back on.
     */
    private boolean showErrorDrawable = true;
    private ImageLoadListener listener = null;
    /**
     * Last size given to setSize; setImageDrawableError draws nothing while either is zero.
     */
    private int width = 0;
    private int height = 0;
    /**
     * When set, overrides the automatic FIT_XY/CENTER_CROP choice in setImageBitmap.
     */
    private ImageView.ScaleType customScaleType;

    public NetworkImageView(Context context) {
        super(context);
        initBackground();
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }


    /**
     * Falls back to a transparent color so restoreBackground always has a drawable to size and
     * apply.
     */
    private void initBackground() {
        backgroundDrawable = getBackground();
        if (backgroundDrawable == null) {
            backgroundDrawable = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
        }
    }

    public void setListener(ImageLoadListener normal) {
        listener = normal;
    }

    /**
     * Returns the view to its empty state for reuse and asks the loader to clear the pending
     * request, so its callback does not fill this view later.
     */
    public final void reset() {
        showErrorDrawable = true;
        setImageDrawable(null);
        restoreBackground();

        if (imageRequest != null) {
            org.koin.java.KoinJavaComponent.get(ImageLoader.class).clear(imageRequest);
        }
    }

    /**
     * Stretches the saved background to the last setSize dimensions, keeping its left and top.
     */
    private void restoreBackground() {
        setScaleType(ScaleType.FIT_XY);
        if (backgroundDrawable != null) {
            Rect bounds = backgroundDrawable.getBounds();
            backgroundDrawable.setBounds(bounds.left, bounds.top, width, height);
        }
        setBackground(backgroundDrawable);
    }

    public void setErrorDrawable(Drawable drawable) {
        errorDrawable = drawable;
    }

    public final void disableErrorDrawable() {
        showErrorDrawable = false;
    }

    /**
     * Passes Integer.MAX_VALUE as the last argument, which reaches the options' setTintColor.
     */
    protected final void loadImage(String imageURL, int newWidth, int newHeight, boolean isErrorDrawable) {
        loadImageWithTimeout(imageURL, newWidth, newHeight, isErrorDrawable, Integer.MAX_VALUE);
    }

    /**
     * The last parameter is used only as the tint color handed to the loader options.
     */
    final void loadImageWithTimeout(String imageURL, int newWidth, int newHeight,
                                    final boolean isErrorDrawable, int timeoutmillis) {
        // Without a usable size or layout params there is nothing to load into, so the listener is
        // told the load is finished right away.
        if (newWidth <= 0 || newHeight <= 0 || getLayoutParams() == null) {
            notifyListener();
            return;
        }

        setSize(newWidth, newHeight);
        if (imageURL == null || imageURL.equals("")) {
            if (isErrorDrawable) {
                setImageDrawableError();
            } else {
                setVisibility(GONE);
                notifyListener();
            }
        } else {

            ImageLoader.Options opt = new GlideImageLoader.GlideOptions().useAllDiskCache().setTintColor(timeoutmillis);

            ImageLoader.Callback callback = new ImageLoader.Callback() {
                @Override
                public final void onResourceReady(Object resource) {
                    // Expects the loader to deliver a BitmapDrawable; any other resource type
                    // fails this cast.
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    setImageBitmap(bitmap, false);
                    notifyListener();
                }

                @Override
                public final void onCleared() {
                    if (isErrorDrawable) {
                        setImageDrawableError();
                    } else {
                        setVisibility(GONE);
                        notifyListener();
                    }
                }
            };
            imageRequest =
                    org.koin.java.KoinJavaComponent.get(ImageLoader.class).load(imageURL, callback, opt);
        }
    }

    /**
     * After reset a black background is set directly, without updating backgroundDrawable, so the
     * next restoreBackground brings back the saved background.
     */
    public void setViewEmpty() {
        reset();
        Drawable dNull = ContextCompat.getDrawable(getContext(), R.color.black);
        setBackground(dNull);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    /**
     * Creates layout params when the view has none, which lets loadImageWithTimeout pass its
     * layout-params check afterwards.
     */
    public void setSize(int newWidth, int newHeight) {

        this.width = newWidth;
        this.height = newHeight;
        final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        } else {
            this.setLayoutParams(new ViewGroup.LayoutParams(newWidth, newHeight));
        }
    }

    /**
     * A null bitmap only makes the view visible and leaves the current image as it is.
     */
    public void setImageBitmap(Bitmap bitmap, boolean doNotResize) {
        setVisibility(VISIBLE);

        if (bitmap != null) {
            if (customScaleType != null) {
                setScaleType(customScaleType);
            } else if (getLayoutParams() != null && bitmap != null) {
                // try and stretch/scale these images
                int destinationWidth = getLayoutParams().width;
                int destinationHeight = getLayoutParams().height;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Example: target 300x169 with a 640x360 bitmap gives FIT_XY, a scale down. A
                // 200x400 bitmap is narrower than the target, so it gets CENTER_CROP instead of
                // stretching.
                if (destinationWidth <= width && destinationHeight <= height) {
                    setScaleType(ScaleType.FIT_XY);
                } else {
                    setScaleType(ScaleType.CENTER_CROP);
                }
            }
            setImageBitmap(bitmap);
        }

    }

    /**
     * Does nothing while the stored size is zero, including not notifying the listener, so setSize
     * must come first. A custom errorDrawable is shown as is; otherwise a scaled unavailable icon
     * is centered.
     */
    public void setImageDrawableError() {
        if (width != 0 && height != 0) {
            setVisibility(VISIBLE);
            restoreBackground();
            if (showErrorDrawable) {
                if (errorDrawable != null) {
                    setImageDrawable(errorDrawable);
                } else {
                    setScaleType(ScaleType.CENTER);
                    float sizeSideFactor = 0.25f;
                    if (width <= height) {
                        sizeSideFactor = 0.5f;
                    }

                    // Same sizing as the non-subscribed cover: a 400x225 view gets a 100-pixel
                    // side, a 200x300 view gets 100 too.
                    int sizeSide = (int) (width * sizeSideFactor);
                    Drawable drawable = drawableCache.get(sizeSide);
                    if (drawable == null) {
                        if (unavailableBitmap == null) {
                            unavailableBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.unavailable_image);
                        }
                        // Height keeps the icon's aspect ratio for the chosen width, e.g. a 64x48
                        // icon at side 100 gives 75.
                        int newHeight = unavailableBitmap.getHeight() * sizeSide / unavailableBitmap.getWidth();
                        Bitmap newbitmap = Bitmap.createScaledBitmap(unavailableBitmap,
                                sizeSide, newHeight, false);
                        drawable = new BitmapDrawable(getResources(), newbitmap);
                        drawableCache.put(sizeSide, drawable);
                    }
                    setImageDrawable(drawable);
                }
            }
            notifyListener();
        }
    }

    @Override
    public String toString() {
        return "[NetworkImageView] listener=" + listener + " hash=" + super.toString();
    }

    /**
     * Re-captures the background so later restoreBackground calls re-apply this color rather than
     * the one from construction.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        initBackground();
    }

    public void setCustomScaleType(ImageView.ScaleType customScaleType) {
        this.customScaleType = customScaleType;
    }
}
