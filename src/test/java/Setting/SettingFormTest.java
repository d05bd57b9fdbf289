/*
 * Opens the settings form from the main panel and changes four controls, then saves. It checks
 * that the values are written to the ot_settings table and that a second MainForm for the same
 * user reads them back.
 */
package Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OutputController.OutputProcess;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class SettingFormTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signIn("anna@acme.test", "anna-pass", true);
    }

    @Test
    public void savedSettingsAreStoredAndReadAtTheNextSignIn() throws Exception {
        App.click((Component) App.field(App.panel, "lblSetting"));
        SettingForm form = App.window(SettingForm.class);
        Object panel = App.field(form, "sPanel");
        // The controls are changed on the event thread, since they are Swing components.
        App.onEdt(() -> {
            ((JCheckBox) App.field(panel, "chkpause")).setSelected(true);
            ((JComboBox<?>) App.field(panel, "interval")).setSelectedItem("15");
            ((JCheckBox) App.field(panel, "chkNotification")).setSelected(false);
            ((JCheckBox) App.field(panel, "chkStop")).setSelected(true);
            return null;
        });
        App.click((Component) App.field(panel, "save"));
        // Saving is expected to close the form.
        assertFalse(form.isShowing());
        StringBuilder stored = new StringBuilder();
        // Each setting's stored value is appended with a trailing space, which is why the expected
        // string ends in a space.
        for (String type : new String[]{"AutoPause", "AutoInterval", "Notify", "ExitStop"}) {
            stored.append(App.db("select value from ot_settings where type = '" + type + "'")).append(' ');
        }
        assertEquals("True 15 False True ", stored.toString());

        // nextStart builds a fresh MainForm, so these getters reflect what it read from the store,
        // not the first form's state.
        OutputProcess next = App.nextStart();
        assertTrue(next.getAutoPauseSetting());
        assertEquals(15, next.getAutoPauseInterval());
        assertFalse(next.getNotifySetting());
        assertTrue(next.getTaskStopSetting());
    }
}
