/*
 * SpiceRequest base that carries a public OkHttpClient, which subclasses use to run their HTTP
 * calls.
 */
package com.melvero.mca.gvpclient.request;

import com.octo.android.robospice.request.SpiceRequest;

import okhttp3.OkHttpClient;

public abstract class OkHttpSpiceRequest<T> extends SpiceRequest<T> {

    public OkHttpClient httpClient;

    public OkHttpSpiceRequest(Class<T> clazz) {
        super(clazz);
    }
}
