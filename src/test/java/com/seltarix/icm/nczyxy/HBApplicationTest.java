/*
 * Checks under Robolectric that the application class the manifest names is created and that its
 * start-up fills the shared statics: the singleton instance, the session, the card library, the
 * cookie store and the DB config.
 */
package com.seltarix.icm.nczyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HBApplicationTest {

    /** The manifest's application starts: card library, cookie store, the Java Card session, DB config. */
    @Test
    public void onCreateBuildsTheSession() {
        HBApplication app = (HBApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HBApplication.getInstance());
        assertNotNull(app.getSession());
        assertNotNull(HBApplication.mIcmLib);
        assertNotNull(HBApplication.bStore);
        assertNotNull(HBApplication.daoConfig);
        // REQURL is the hb.server.url system property with "/appserver/" appended, so the build
        // must pass that property; if it is unset, string concatenation makes both sides
        // "null/appserver/".
        assertEquals(System.getProperty("hb.server.url") + "/appserver/", HBApplication.REQURL);
    }
}
