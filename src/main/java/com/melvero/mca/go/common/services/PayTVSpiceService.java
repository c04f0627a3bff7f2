package com.melvero.mca.go.common.services;

import com.melvero.mca.gvpclient.GVPSpiceService;

/**
 * The app's RoboSpice service, started by the initialization use case: it runs the GVP requests
 * as gvpclient's service does.
 */
public class PayTVSpiceService extends GVPSpiceService {
}
