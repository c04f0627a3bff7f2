package com.melvero.mca.gvpclient.async;

import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import io.reactivex.p;

import java.util.concurrent.Callable;

public class AsyncLoader {
	
	private static final String TAG = AsyncLoader.class.getSimpleName();
	
	/**
	 * Runs val.load() through the chain below. A null cb means both the result and any error are
	 * dropped.
	 */
	public static <T> void runAsync(ValueLoader<T> val, LoadCallback<T> cb) {
	
		p.a(new Callable<T>() {
			@Override
			public T call() {
				return val.load();
			}
		}).b(io.reactivex.h.a_2.a())
				.a(io.reactivex.a.b.a_2.a())
				.a(new io.reactivex.e.b_2<T>(){
					
					@Override
					public void a(T result) {
						
						if(cb != null){
							cb.onSuccess(result);
						}
						
					}
					
					@Override
					public void a(Throwable throwable) {
						
						if (cb != null) {
							final GvpException e = new GvpException(throwable.getMessage());
							// The callback gets no details, so the throwable's message never
							// reaches the caller.
							cb.onError();
						}
						
					}
				});
	}
	
}
