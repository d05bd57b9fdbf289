/*
 * Drives the date picker through the running app after one sign-in. It opens the picker by
 * clicking the panel's calendar tile, picks yesterday, steps days with the panel's arrows, and
 * checks that later days offer no button and the next-month arrow is hidden. The expected totals
 * are the sums the app holds for yesterday and today.
 */
package DatePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class DatePickTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    private DatePick open() throws Exception {
        App.click((Component) App.field(App.panel, "pnlCalendar"));
        return App.window(DatePick.class);
    }

    /**
     * Finds a day button by its text; returns null when the grid has none, as for days after
     * today.
     */
    private JButton day(DatePick picker, int day) {
        for (JButton button : App.find(picker, JButton.class)) {
            if (button.getText().equals(String.valueOf(day))) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void pickingADayShowsAndLoadsIt() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DatePick picker = open();
        // A larger date for yesterday means today is the 1st and yesterday lies in the previous
        // month. In that case the first label found is clicked to go back a month.
        if (yesterday.get(Calendar.DATE) > Calendar.getInstance().get(Calendar.DATE)) {
            App.click((Component) App.find(picker, JLabel.class).get(0));
        }
        JButton button = day(picker, yesterday.get(Calendar.DATE));
        App.onEdt(() -> { button.doClick(); return null; });
        App.settle();

        // Picking a day disposes the picker.
        assertFalse(picker.isShowing());
        assertEquals(String.format("%02d", yesterday.get(Calendar.DATE)), App.text(App.panel, "lblDate"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()),
            new SimpleDateFormat("yyyy-MM-dd").format(App.process.getNow().getTime()));
        // the three entries the stand-in holds for yesterday: 2:00 + 1:15 + 0:30
        assertEquals(3, App.process.getTimesheetMap().size());
        assertEquals("3:45", App.text(App.panel, "totalHour"));
    }

    @Test
    public void theArrowsMoveTheShownDayAndItsTotal() throws Exception {
        // Resets the panel to today first, so the result does not depend on the day a previous
        // test left shown.
        App.onEdt(() -> { App.panel.setCalendar(new java.util.Date()); return null; });
        App.settle();
        Calendar day = Calendar.getInstance();
        App.click((Component) App.field(App.panel, "lblLArrow"));
        App.settle();
        day.add(Calendar.DATE, -1);
        assertEquals(String.format("%02d", day.get(Calendar.DATE)), App.text(App.panel, "lblDate"));
        assertEquals("3:45", App.text(App.panel, "totalHour"));

        App.click((Component) App.field(App.panel, "lblRArrow"));
        App.settle();
        day.add(Calendar.DATE, 1);
        assertEquals(String.format("%02d", day.get(Calendar.DATE)), App.text(App.panel, "lblDate"));
        // Today's own entries total 1:30.
        assertEquals("1:30", App.text(App.panel, "totalHour"));
    }

    @Test
    public void daysAfterTodayCannotBePicked() throws Exception {
        App.onEdt(() -> { App.panel.setCalendar(new java.util.Date()); return null; });
        DatePick picker = open();
        Calendar today = Calendar.getInstance();
        // No later day of this month may have a button; on the month's last day the loop body
        // never runs.
        for (int d = today.get(Calendar.DATE) + 1; d <= today.getActualMaximum(Calendar.DATE); d++) {
            assertEquals(null, day(picker, d));
        }
        assertTrue(day(picker, today.get(Calendar.DATE)).isShowing());
        assertFalse(((JLabel) App.field(picker, "lblNext")).isVisible());
        // Closed by hand, since no day was picked.
        App.onEdt(() -> { picker.dispose(); return null; });
    }
}
