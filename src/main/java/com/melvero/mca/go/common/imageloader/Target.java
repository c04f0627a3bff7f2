package com.melvero.mca.go.common.imageloader;

/**
 * Handle to a started load, used to clear it again.
 *
 * @param <R> The type of the underlying target.
 */
public interface Target<R> {
}
