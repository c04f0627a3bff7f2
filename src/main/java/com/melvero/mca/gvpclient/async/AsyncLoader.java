/*
 * Runs a ValueLoader's load on RxJava's computation scheduler and hands the result, or a failure
 * signal, to a LoadCallback on the Android main thread. If the callback is null, the outcome is
 * ignored.
 */
package com.melvero.mca.gvpclient.async;

import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class AsyncLoader {
	
	private static final String TAG = AsyncLoader.class.getSimpleName();
	
	public static <T> void runAsync(ValueLoader<T> val, LoadCallback<T> cb) {
	
		// fromCallable defers load until subscription, and the subscribe call at the end starts it
		// at once. Nothing is returned to callers, so they cannot cancel the work.
		Single.fromCallable(new Callable<T>() {
			@Override
			public T call() {
				return val.load();
			}
		}).subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSingleObserver<T>(){
					
					@Override
					public void onSuccess(T result) {
						
						// This runs on the main thread because of observeOn. A null callback drops
						// the result.
						if(cb != null){
							cb.onSuccess(result);
						}
						
					}
					
					@Override
					public void onError(Throwable throwable) {
						
						// The callback's onError takes no arguments, so the throwable's details
						// never reach it.
						if (cb != null) {
							final GvpException e = new GvpException(throwable.getMessage());
							cb.onError();
						}
						
					}
				});
	}
	
}
