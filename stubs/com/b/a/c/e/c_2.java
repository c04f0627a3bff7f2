/*
 * Stand-in for an obfuscated internal of the DRM agent (com.insidesecure.drm "Custodian", not
 * served), under the name the app calls: player/CustodianFactory calls c.f() before it creates each
 * player. The stand-in agent keeps nothing to prepare there, so f() does nothing.
 */
package com.b.a.c.e;

public final class c_2 {

    private c_2() {
    }

    public static void f() {
    }
}
