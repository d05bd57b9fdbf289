/*
 * Drives the sign-in panel through App and checks the message each sign-in leaves in the
 * "authenticate" label, so an empty string from signIn means no error was shown. The single test's
 * steps build on one another: the error cases leave the process signed out, the good sign-in opens
 * the day and shows the user's name, and a second start then runs with that session still stored.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class TSLoginTest {

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static String signIn(String user, String password, String domain) throws Exception {
        App.signIn(user, password, domain, false);
        return App.text(App.process.pnlLogin, "authenticate");
    }

    @Test
    public void signInSaysWhatIsWrongAndThenShowsTheDay() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port from the system; closing the socket at once leaves a
        // port with nothing listening, so a domain on it cannot be reached and must give "Invalid
        // Domain".
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        assertEquals("User Name is required!", signIn(" ", "anna-pass", App.domain()));
        assertEquals("Password is required!", signIn("anna@acme.test", "", App.domain()));
        assertEquals("Domain Name is required!", signIn("anna@acme.test", "anna-pass", ""));
        assertEquals("Invalid user name or password", signIn("anna@acme.test", "wrong", App.domain()));
        assertEquals("Invalid Domain", signIn("anna@acme.test", "anna-pass", "localhost:" + closedPort));
        assertTrue(App.process.isSignout());

        assertEquals("", signIn("anna@acme.test", "anna-pass", App.domain()));
        assertFalse(App.process.isSignout());
        assertFalse(App.onEdt(() -> App.process.pnlLogin.isShowing()));
        assertEquals("Anna", App.text(App.panel, "lblConnectedUser"));

        // the next start finds anna's session still open: it does not sign in anyone else
        App.process = App.nextStart();
        // Neither another user with the first user's password nor the first user with a wrong
        // password may get in, and the process must stay signed out.
        assertEquals("Invalid user name or password", signIn("ben@acme.test", "anna-pass", App.domain()));
        assertEquals("Invalid user name or password", signIn("anna@acme.test", "wrong", App.domain()));
        assertTrue(App.process.isSignout());
    }
}
