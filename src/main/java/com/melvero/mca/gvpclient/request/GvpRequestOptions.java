package com.melvero.mca.gvpclient.request;

/**
 * Extends Cloneable and declares a public clone(), so options can be cloned through this interface
 * type.
 */
public interface GvpRequestOptions extends Cloneable {
    int getPriority2();

    void setPriority2(int p0);

    void setRetryCount(int p0);

    Object clone();
}
