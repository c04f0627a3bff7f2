package com.melvero.mca.gvpclient.model;

/**
 * Answer of the restart TV URL request; no field of it is read.
 */
public class RestartTVUrl {
}
