/*
 * Checks the network probes in CommonFunctions against a running BackendServer, a missing path and
 * no server at all.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenlavo.thepathfinders.Extra.CommonFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void networkCheckTellsAReachablePageFromAMissingOneOrNoServer() {
        Context context = RuntimeEnvironment.getApplication();
        // The base URL answers, so the probe must report true. The same host with an unknown path
        // must report false.
        assertTrue(CommonFunctions.isNetworkAvailable(context, CommonFunctions.getUrl()));
        assertFalse(CommonFunctions.isNetworkAvailable(context, CommonFunctions.getUrl() + "/missing"));
        // Nulling the field keeps BackendRule from stopping the server again. With nothing
        // listening, the parameterless check must then return false.
        backend.server.stop();
        backend.server = null;
        assertFalse(CommonFunctions.isNetworkAvailableother(context));
    }
}
