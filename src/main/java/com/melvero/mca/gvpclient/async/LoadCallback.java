/*
 * Receives either an async load's result or a failure signal that carries no details.
 */
package com.melvero.mca.gvpclient.async;

public interface LoadCallback<T> {
	
	void onSuccess(T t);
	
	void onError();

}
