/*
 * Exercises CommonUtils group storage on the application context, the check that no purchase key
 * ships with the app, and fetching a group's web settings from PortalServer. Storage is checked
 * through saveGroup, updateAuthFlag, findCurrentGroup, loadGroups and clearCurrentGroup together,
 * because each reads what the others wrote. Fetch turns the asynchronous group callback into a
 * result the test polls for.
 */
package app.util.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.AppConfig;
import app.config2.GroupConfig;
import app.config2.GroupConfigCallback;
import app.config2.WebAppConfig;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * The group code is derived from the id, so 252 gives "code252".
     */
    static GroupConfig group(int id, String domain) {
        GroupConfig group = new GroupConfig();
        group.groupId = id;
        group.groupCode = "code" + id;
        group.domain = domain;
        return group;
    }

    @Test
    public void savedGroupBecomesCurrentAndKeepsItsSignInOnResave() {
        Context context = RuntimeEnvironment.getApplication();
        // Saves 252, marks it signed in, saves 7, then saves 252 again with a new domain; the
        // resave must replace the old entry and keep its sign-in flag.
        CommonUtils.saveGroup(context, group(252, "old.test"));
        CommonUtils.updateAuthFlag(context, 252, true);
        CommonUtils.saveGroup(context, group(7, "other.test"));
        CommonUtils.saveGroup(context, group(252, "new.test"));

        assertEquals("new.test", CommonUtils.findCurrentGroup(context).domain);
        // Index 1 holds group 252 because the resave places it after group 7, while the list still
        // has only two entries.
        Map<String, String> stored = CommonUtils.loadGroups(context).get(1);
        assertEquals("252", stored.get("config.groupid"));
        assertEquals("1", stored.get("config.isauth"));

        // Clearing the current group leaves the stored list intact; only the current selection
        // goes.
        CommonUtils.clearCurrentGroup(context);
        assertNull(CommonUtils.findCurrentGroup(context));
        assertEquals(2, CommonUtils.loadGroups(context).size());
    }

    @Test
    public void theAppCarriesNoPurchaseKey() {
        AppConfig settings = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        byte[] key = CommonUtils.decodeChunks(settings.compressedConfig);
        assertEquals(0, key.length);
        assertFalse(CommonUtils.verifyPurchaseSignature(new String(key), "{\"orderId\":\"1\"}", "c2lnbmF0dXJl"));
    }

    /** Records the group server's answer; fetched is null until one arrives. */
    static class Fetch implements GroupConfigCallback {
        /**
         * Set from the callback, which runs on the main looper, so await has to keep idling that
         * looper while it waits.
         */
        WebAppConfig fetched;
        boolean failed;

        public void onSuccess(WebAppConfig config) {
            fetched = config;
        }

        public void error() {
            failed = true;
        }

        /**
         * Polls at most 500 times with 10 ms sleeps, about five seconds, and returns early once
         * either callback has fired; on timeout fetched stays null and failed stays false.
         */
        Fetch await() throws InterruptedException {
            for (int i = 0; i < 500 && fetched == null && !failed; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void groupIsFetchedFromTheGroupServerAndAnUnknownOneFails() throws Exception {
        PortalServer server = new PortalServer(443, new File("target/stub-keystore.p12"), "changeit", new File("stubs/data")).start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Fetch known = new Fetch();
            CommonUtils.fetchGroupPage(context, 252, known);
            WebAppConfig config = known.await().fetched;
            assertEquals("https://localhost/isn/webview/signin", config.signinUrl);
            assertEquals("ISN Academy", config.groupName);

            Fetch unknown = new Fetch();
            // Group 999 is not in the server data, so the callback must report error.
            CommonUtils.fetchGroupPage(context, 999, unknown);
            assertEquals(true, unknown.await().failed);
        } finally {
            server.stop();
        }
    }
}
