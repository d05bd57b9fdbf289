package SysTray;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Timesheet.TimesheetEntry;

import java.awt.Component;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class AlertTaskTest {

    @BeforeClass
    public static void signInAndStart() throws Exception {
        App.start();
        App.signInAnna();
        TimesheetEntry entry = App.process.getTimesheetMap().values().iterator().next();
        App.onEdt(() -> { entry.onStart(true); return null; });
        App.settle();
    }

    private static AlertTask idleAlert() throws Exception {
        return (AlertTask) App.field(App.process, "autoPass");
    }

    @Test
    public void aClosedIdleAlertLetsTheNextIdleSpellShowOne() throws Exception {
        App.onEdt(() -> { App.process.showIdleAlert(); return null; });
        AlertTask first = idleAlert();
        App.waitFor(first::isShowing);
        App.click((Component) App.field(first, "lblclose"));
        assertNull(idleAlert());

        App.onEdt(() -> { App.process.showIdleAlert(); return null; });
        AlertTask second = idleAlert();
        assertNotSame(first, second);
        App.waitFor(second::isShowing);
        assertTrue(second.isShowing());
    }
}
