/*
 * Runs LoginManager against a local portal server under Robolectric. The tests cover sign-in, the
 * session check, automatic sign-in, clearing, a rejected password and an unreachable server.
 * Answers arrive asynchronously, so each Answer is polled by idling the main looper between short
 * sleeps. Both tests share one server, the LoginManager singleton and the group entry built by
 * group().
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.GroupConfig;
import app.config2.WebAppConfig;
import app.util.support.CommonUtils;
import com.norvivel.isnacademy.ui.AppStart;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    static PortalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and stopped after it, so both tests talk to the same server.
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Records the answer; null until one arrives. */
    static class Answer implements LoginListener {
        Boolean signedIn;
        Integer error;

        public void onLoginResult(boolean success) {
            signedIn = success;
        }

        public void onError(int code) {
            error = code;
        }

        Answer await() throws InterruptedException {
            // Polls up to 500 times, 10 ms apart, for about five seconds. It then returns even
            // without an answer, so the assertion that follows fails instead of hanging. Idling
            // the main looper lets anything posted to it run before each check.
            for (int i = 0; i < 500 && signedIn == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    static WebAppConfig group(Context context) {
        GroupConfig group = new GroupConfig();
        group.groupId = 252;
        group.groupCode = "isn";
        group.domain = "localhost";
        // Saves group id 252 on localhost to the stored list, where findGroup can find its entry.
        CommonUtils.saveGroup(context, group);
        return new WebAppConfig(group);
    }

    @Test
    public void signInKeepsCredentialsAndTheSessionAnswersSignedIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebAppConfig config = group(context);
        LoginManager manager = LoginManager.getInstance();
        // No credentials are stored yet, so autoLogin returns false and sends nothing.
        assertFalse(manager.autoLogin(context, config, new Answer()));

        Answer login = new Answer();
        manager.login(context, config, "ana@example.com", "secret", login);
        assertEquals(Boolean.TRUE, login.await().signedIn);
        // The first stored entry is the group saved by group(), and the sign-in has set its auth
        // flag.
        Map<String, String> stored = CommonUtils.loadGroups(context).get(0);
        assertEquals("1", stored.get("config.isauth"));

        Answer status = new Answer();
        manager.checkLoginStatus(context, config, status);
        // The session cookie from the sign-in makes the status check answer signed in.
        assertEquals(Boolean.TRUE, status.await().signedIn);

        Answer again = new Answer();
        assertTrue(manager.autoLogin(context, config, again));
        assertEquals(Boolean.TRUE, again.await().signedIn);

        manager.clearSession(context, config);
        Answer after = new Answer();
        manager.checkLoginStatus(context, config, after);
        // Once cookies and credentials are cleared, the status check answers false and autoLogin
        // has nothing to send.
        assertEquals(Boolean.FALSE, after.await().signedIn);
        assertFalse(manager.autoLogin(context, config, new Answer()));
    }

    @Test
    public void wrongPasswordIsInvalidAndAStoppedServerIsANetworkError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebAppConfig config = group(context);
        Answer wrong = new Answer();
        LoginManager.getInstance().login(context, config, "ana@example.com", "guess", wrong);
        assertEquals(Boolean.FALSE, wrong.await().signedIn);

        // Points the requests at port 1 on the local host, where the status request is expected to
        // fail and reach onError.
        config.groupConfig.domain = "localhost:1";
        config.updateUrls(config.groupConfig);
        Answer down = new Answer();
        LoginManager.getInstance().checkLoginStatus(context, config, down);
        assertTrue(down.await().error != null);
    }
}
