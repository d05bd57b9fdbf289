package TestSupport;

import GUI.TSLogin;

import OutputController.OutputProcess;

import OutputView.MainForm;
import OutputView.MainPanel;
import OutputView.OutputTime;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.awt.Container;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import ValroRia.HttpConnection;

import stubs.StandInServer;

/**
 * Starts the stand-in server on a free loopback port and the program as OutputTime.main does,
 * from an empty home, and drives it as a user would.
 */
public final class App {

    public static StandInServer server;
    public static OutputProcess process;
    public static MainPanel panel;

    private App() {
    }

    public static OutputProcess start() throws Exception {
        server = new StandInServer("stubs/data.json");
        server.start("127.0.0.1", 0);
        delete(new File(System.getProperty("user.home"), "OutputTime"));
        Preferences.userRoot().node("OutputController").clear();
        OutputTime.main(new String[0]);
        waitFor(() -> OutputTime.mForm != null && OutputTime.mForm.isShowing());
        process = (OutputProcess) field(OutputTime.mForm, "optProcess");
        panel = (MainPanel) field(OutputTime.mForm, "pnlMain");
        return process;
    }

    public static String domain() {
        return "localhost:" + server.getPort();
    }

    /** Calls the stand-in as the web site would, signed in as anna. */
    public static Object web(String call, JSONArray push) throws Exception {
        String base = "http://" + domain() + "/index.php/api/v1/";
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("email", "anna@acme.test"));
        form.add(new BasicNameValuePair("password", "anna-pass"));
        HttpConnection http = new HttpConnection();
        JSONObject user = (JSONObject) JSONValue.parse(http.httpPostRequest(base + "auth/authorize/", form, ""));
        String token = (String) user.get("token");
        return JSONValue.parse(push == null ? http.httpGetRequest(base + call, token, null)
                : http.httpJsonRequest(base + call, push, token, null));
    }

    /** The stand-in's entries of a day, by server id. */
    public static Map<String, JSONObject> webEntries(String date) throws Exception {
        Map<String, JSONObject> entries = new HashMap<>();
        for (Object item : (JSONArray) ((JSONObject) web("time_entries/modified/" + date + "/", null)).get("items")) {
            entries.put((String) ((JSONObject) item).get("time_sheet_id"), (JSONObject) item);
        }
        return entries;
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Fills the sign-in panel and signs in, then waits for the replies. */
    public static void signIn(String user, String password, String domain, boolean keep) throws Exception {
        onEdt(() -> {
            TSLogin login = process.pnlLogin;
            ((JTextField) field(login, "username")).setText(user);
            ((JTextField) field(login, "password")).setText(password);
            ((JTextField) field(login, "domain")).setText(domain);
            ((JCheckBox) field(login, "savePassword")).setSelected(keep);
            login.signIn();
            return null;
        });
        settle();
    }

    public static void signIn(String user, String password, boolean keep) throws Exception {
        signIn(user, password, domain(), keep);
    }

    public static void signInAnna() throws Exception {
        signIn("anna@acme.test", "anna-pass", false);
    }

    /** Whether some thread is inside that method of that class. */
    public static boolean running(String className, String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(className) && frame.getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until no request thread is running and the event queue is empty. */
    public static void settle() throws Exception {
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(150);
            quiet = running("ValroRia.OutputRequest", "run") ? 0 : quiet + 1;
        }
        onEdt(() -> null);
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs action on the event thread, waits for the message dialog it opens, answers it with
     * option and returns its message.
     */
    public static String answer(Runnable action, int option) throws Exception {
        SwingUtilities.invokeLater(action);
        return answer(option);
    }

    /** Answers the next message dialog, whoever opens it. */
    public static String answer(int option) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = find(w, JOptionPane.class);
                if (w.isShowing() && !panes.isEmpty()) {
                    pane.set(panes.get(0));
                    return true;
                }
            }
            return false;
        });
        Object message = pane.get().getMessage();
        SwingUtilities.invokeAndWait(() -> pane.get().setValue(option));
        return message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
    }

    /** Clicks of button, as the mouse listeners of the program expect them; on the event thread. */
    public static void press(Component c, int x, int y, int button, int count) {
        int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, count, false, button));
        }
    }

    public static void press(Component c, int x, int y, int button) {
        press(c, x, y, button, 1);
    }

    /** Right-clicks the tray icon and chooses item from its menu. */
    public static void trayMenu(String item) throws Exception {
        Object tray = field(process, "trayObj");
        TrayIcon icon = (TrayIcon) field(tray, "trayIcon");
        Component invoker = (Component) field(tray, "hiddenDialog");
        onEdt(() -> {
            icon.getMouseListeners()[0].mouseReleased(new MouseEvent(invoker, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        JMenuItem choice = menuItem(item);
        SwingUtilities.invokeLater(choice::doClick);
        settle();
    }

    /**
     * A new entry of the shown day, not stored yet, with a time row for each pair of from and to
     * times; the entry and each row take hours.
     */
    public static TimesheetEntry newEntry(int projectId, int taskTypeId, String activity, String hours, String... fromTo) {
        TimesheetEntry entry = new TimesheetEntry(process);
        entry.projectId = projectId;
        entry.taskTypeId = taskTypeId;
        entry.activityName = activity;
        entry.now = process.getNow();
        entry.setEntryDate();
        entry.hour = hours;
        for (int i = 0; i < fromTo.length; i += 2) {
            TimeDetails row = new TimeDetails();
            row.fromTime = fromTo[i];
            row.toTime = fromTo[i + 1];
            row.hour = hours;
            entry.detailMap.put(-1 - i / 2, row);
        }
        return entry;
    }

    /** The first entry of the shown day. */
    public static TimesheetEntry firstEntry() {
        return process.getTimesheetMap().values().iterator().next();
    }

    /** Starts the entry's timer, as its start button does. */
    public static void startEntry(TimesheetEntry entry) throws Exception {
        onEdt(() -> { entry.onStart(true); return null; });
        settle();
    }

    /** Moves the start of the entry's running row back, as if it had run that long; returns the row. */
    public static TimeDetails ranFor(TimesheetEntry entry, long millis) {
        for (TimeDetails td : entry.detailMap.values()) {
            if (td.isProgress == 1) {
                td.fromTime = new SimpleDateFormat("hh:mm:ss a").format(new Date(System.currentTimeMillis() - millis));
                return td;
            }
        }
        throw new AssertionError("no running row");
    }

    /** The first column of the first row that sql finds in the signed-in user's local store. */
    public static String db(String sql) throws Exception {
        File db = new File(System.getProperty("user.home"), "OutputTime/uid1_anna@acme.test/OT.db3");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** A left click. */
    public static void click(Component c) throws Exception {
        onEdt(() -> {
            press(c, 2, 2, MouseEvent.BUTTON1);
            return null;
        });
    }

    /** Gives c the focus event and types text into it, on the event thread. */
    public static void type(Component c, String text) throws Exception {
        onEdt(() -> {
            c.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
            for (char ch : text.toCharArray()) {
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
            return null;
        });
    }

    /** The next start of the program for the signed-in user, as a second MainForm. */
    public static OutputProcess nextStart() throws Exception {
        Constructor<MainForm> form = MainForm.class.getDeclaredConstructor();
        form.setAccessible(true);
        MainForm next = onEdt(form::newInstance);
        settle();
        return (OutputProcess) field(next, "optProcess");
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static String text(Object owner, String label) throws Exception {
        return onEdt(() -> ((JLabel) field(owner, label)).getText());
    }

    public static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(find(c, type));
            }
        }
        return found;
    }

    /** The showing menu item of that text, in any window. */
    public static JMenuItem menuItem(String text) throws Exception {
        AtomicReference<JMenuItem> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem item : find(w, JMenuItem.class)) {
                    if (item.isShowing() && item.getText().equals(text)) {
                        found.set(item);
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get();
    }

    public static <T> T window(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
