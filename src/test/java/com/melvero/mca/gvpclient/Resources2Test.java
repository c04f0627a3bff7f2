/*
 * Checks that the fixed ids in Resources2.Strings resolve to the application's string resources of
 * the same entry names.
 */
package com.melvero.mca.gvpclient;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Resources2Test {

    @Test
    public void fixedStringIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("No hay un token de sesión", context.getString(Resources2.Strings.error_no_token));
        // Mapping the id back to its entry name catches an id that points at some other resource,
        // even one whose text happens to match.
        assertEquals("error_no_token", context.getResources().getResourceEntryName(Resources2.Strings.error_no_token));
        assertEquals("abc_search_hint", context.getResources().getResourceEntryName(Resources2.Strings.abc_search_hint));
    }
}
