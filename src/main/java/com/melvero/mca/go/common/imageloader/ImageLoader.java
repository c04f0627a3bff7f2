/*
 * Defines a loader-neutral API: callers request images or downloads by URL, receive results
 * through Callback, shape requests with Options, and cancel through the Target handle returned by
 * load.
 */
package com.melvero.mca.go.common.imageloader;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;

public interface ImageLoader
{
	public interface Callback<T>
	{
		void onResourceReady(T resource);
		void onCleared();
	}

	public interface Options<T>
	{
		Options setTintColor(int color);
		T build();
	}
	
	void load(final String url, final Callback<BitmapDrawable> callback);
	Target load(final String url, final Callback<BitmapDrawable> callback, final Options options);
	void downloadOnly(final String url, final Callback<File> callback);
	void clear(Target target);
}
