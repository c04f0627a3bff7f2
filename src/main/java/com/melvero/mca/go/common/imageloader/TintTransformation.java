/*
 * Glide bitmap transformation that recolors a decoded bitmap with DeviceUtils.tint, identified by
 * its color so cached results differ per tint.
 */
package com.melvero.mca.go.common.imageloader;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.melvero.mca.go.common.util.DeviceUtils;

import java.security.MessageDigest;

public class TintTransformation extends BitmapTransformation {
	private static final String tag = TintTransformation.class.getSimpleName();
    private static final String classId = "com.melvero.mca.go.common.j.a.e";

	/**
	 * Integer.MAX_VALUE is the no-tint value; transform then returns the source bitmap unchanged.
	 */
	int color = Integer.MAX_VALUE;

	@Override
	protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
		// color == Integer.MAX_VALUE check to cancel tint.
		return Integer.MAX_VALUE == color ? source : DeviceUtils.tint(source, color);
	}

	@Override
	public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// The key changes with color so differently tinted bitmaps are cached apart; for example
		// color 0xFFFF0000 writes the bytes of "tint-65536". equals and hashCode also depend only
		// on color, staying consistent with this key.
		messageDigest.update(("tint" + color).getBytes());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TintTransformation && color == ((TintTransformation) o).color;
	}

	@Override
	public int hashCode() {
		return classId.hashCode() + Integer.valueOf(color).hashCode();
	}

	@Override
	public String toString() {
		return super.toString() + "[tint=" + color + "] (" + hashCode() + ")";
	}
}
