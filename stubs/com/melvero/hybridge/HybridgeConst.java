/*
 * Stand-in for the Hybridge library (a bridge between web pages in a WebView and native code),
 * which is not served: the names of the events a page and the app exchange.
 */
package com.melvero.hybridge;

public final class HybridgeConst {

    private HybridgeConst() {
    }

    public enum Event {
        READY,
        MESSAGE
    }
}
