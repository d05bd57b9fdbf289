/*
 * Exercises the entry form through the running app. Each test shows a day relative to today and
 * opens a new form through the add button's ctrlN action. It then picks a project and task type
 * from their popups, types time rows and saves. Results are checked in the process's timesheet
 * map, in the ot_time_sheet and ot_time_sheet_details tables, and in the panel's total. All tests
 * share one signed-in app, so an unsaved form is closed with escape and a started timer is
 * stopped.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import OutputController.OutputProcess;

import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

/** The entry form. */
public class AddTaskPanelTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    static void showDay(int daysAgo) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        App.onEdt(() -> { App.panel.setCalendar(day.getTime()); return null; });
        App.settle();
    }

    static AddTaskPanel openNew() throws Exception {
        App.onEdt(() -> {
            JComponent add = (JComponent) App.field(App.panel, "addButton");
            add.getActionMap().get("ctrlN").actionPerformed(null);
            return null;
        });
        // A new form sits under key -1 in OutputProcess.taskFrameMap; its AddTaskPanel is read
        // from that frame's pnlAddTask field.
        return (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(-1), "pnlAddTask");
    }

    /** Picks the project and the task type from their popups, as a click does. */
    private static void choose(AddTaskPanel form, String project, String taskType) throws Exception {
        App.click((Component) App.field(form, "txtProject"));
        // Menu items are clicked on the event thread, as the popups live there.
        App.onEdt(() -> { App.menuItem(project).doClick(); return null; });
        App.click((Component) App.field(form, "txtTaskType"));
        App.onEdt(() -> { App.menuItem(taskType).doClick(); return null; });
    }

    /** Types the start and end hour of a time row: "6" is 6:00 in the entry's meridiem. */
    static void row(AddTaskPanel form, int index, String from, String to) throws Exception {
        TaskTime row = App.find(form, TaskTime.class).get(index);
        // tf1 and tf2 take the row's start and end hour.
        App.type((Component) App.field(row, "tf1"), from);
        App.type((Component) App.field(row, "tf2"), to);
    }

    static void ctrlS(AddTaskPanel form) throws Exception {
        // The save action is registered under the lowercase key "ctrls".
        App.onEdt(() -> { form.getActionMap().get("ctrls").actionPerformed(null); return null; });
        App.settle();
    }

    static void escape(AddTaskPanel form) throws Exception {
        App.onEdt(() -> { form.getActionMap().get("escape").actionPerformed(null); return null; });
    }

    private static String pressSave(AddTaskPanel form, String label) throws Exception {
        Component button = (Component) App.field(form, label);
        // Presses at (2,2) with the left button and returns the text of the message dialog that
        // opens, answering it with OK.
        return App.answer(() -> App.press(button, 2, 2, MouseEvent.BUTTON1), JOptionPane.OK_OPTION);
    }

    private static TimesheetEntry entry(int projectId, String taskType) {
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            // Returns the first entry with that project id and task type, or null when there is
            // none.
            if (e.projectId == projectId && taskType.equals(e.taskType)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void aNewEntryWithActivityAndTwoRowsIsStoredAndShown() throws Exception {
        showDay(1);
        int before = App.process.getTimesheetMap().size();
        AddTaskPanel form = openNew();
        choose(form, "INT-Internal", "Support");
        JTextField activity = (JTextField) App.field(form, "txtActivity");
        App.onEdt(() -> {
            // no suggestions are open yet: the popup keys do nothing
            for (int key : new int[]{KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE}) {
                activity.dispatchEvent(new KeyEvent(activity, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
            }
            activity.setText("week");
            // Setting the text alone does not search; the key release makes the field list
            // activities matching "week", from which "Weekly planning" is clicked.
            activity.dispatchEvent(new KeyEvent(activity, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_K, 'k'));
            return null;
        });
        App.onEdt(() -> { App.menuItem("Weekly planning").doClick(); return null; });
        // Rows 6 to 7 and 7 to 8 give two separate hours.
        row(form, 0, "6", "7");
        row(form, 1, "7", "8");
        App.click((Component) App.field(form, "save"));
        App.settle();

        TimesheetEntry saved = null;
        // The new entry is found as the one with two detail rows.
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            if (e.detailMap.size() == 2) {
                saved = e;
            }
        }
        assertEquals(before + 1, App.process.getTimesheetMap().size());
        assertEquals("Weekly planning", saved.activityName);
        // Hours are stored as a decimal: two one-hour rows give 2.00.
        assertEquals("2.00", App.db("select hours from ot_time_sheet where id = " + saved.localTimesheetId));
        assertEquals("2", App.db("select count(*) from ot_time_sheet_details where ts_id = " + saved.localTimesheetId));
        // yesterday's 3:45 and these two hours
        assertEquals("5:45", App.text(App.panel, "totalHour"));
    }

    @Test
    public void overlappingRowsAreRefused() throws Exception {
        showDay(1);
        int before = App.process.getTimesheetMap().size();
        AddTaskPanel form = openNew();
        choose(form, "WEB-Website Redesign", "Development");
        // Both rows cover 7:00 to 8:00, so saving is refused.
        row(form, 0, "6", "8");
        row(form, 1, "7", "8");
        assertEquals("Time conflict detected, Please check.", pressSave(form, "save"));
        // The refused save leaves the map unchanged.
        assertEquals(before, App.process.getTimesheetMap().size());
        // Escape closes the unsaved form so it does not linger into later tests.
        escape(form);
    }

    @Test
    public void saveAndStartStartsTheTimer() throws Exception {
        showDay(0);
        AddTaskPanel form = openNew();
        choose(form, "APP-Mobile App", "Meeting");
        App.click((Component) App.field(form, "lblSaveStart"));
        App.settle();
        // Project id 2 is the project chosen above.
        TimesheetEntry started = entry(2, "Meeting");
        assertTrue(started.isTSRunning());
        // is_progress is 1 while the entry's timer runs.
        assertEquals("1", App.db("select is_progress from ot_time_sheet where id = " + started.localTimesheetId));
        // Stops the started entry so no timer keeps running into later tests.
        App.onEdt(() -> { started.onStop(true, true, false); return null; });
        App.settle();
    }

    @Test
    public void withoutATaskTypeNothingIsSavedAndSaveStillWorksAfterwards() throws Exception {
        showDay(0);
        int before = App.process.getTimesheetMap().size();
        AddTaskPanel form = openNew();
        // the form starts with the last saved project and task type
        choose(form, "INT-Internal", "Select Task Type...");
        // Both save buttons refuse with the same message.
        assertEquals("The Task Type field is required.", pressSave(form, "save"));
        assertEquals("The Task Type field is required.", pressSave(form, "lblSaveStart"));
        assertEquals(before, App.process.getTimesheetMap().size());

        choose(form, "INT-Internal", "Support");
        // After a task type is chosen, the same form saves through ctrl-S; project id 3 is the one
        // picked here.
        ctrlS(form);
        assertNotNull(entry(3, "Support"));
    }

    /** Types the hours over the field's text and leaves it; returns the direct entry shown. */
    private static String hours(AddTaskPanel form, String typed) throws Exception {
        JTextField hours = (JTextField) App.field(form, "txtHour");
        // Selecting all first makes the typed text replace the old value.
        App.onEdt(() -> { hours.selectAll(); return null; });
        App.type(hours, typed);
        // Losing focus is what makes the form recompute the direct time label read below.
        App.onEdt(() -> { hours.dispatchEvent(new FocusEvent(hours, FocusEvent.FOCUS_LOST)); return null; });
        return App.text(form, "lblDirectTime");
    }

    @Test
    public void enterInTheTaskTypeSearchChoosesTheHighlightedType() throws Exception {
        showDay(0);
        AddTaskPanel form = openNew();
        App.click((Component) App.field(form, "txtProject"));
        App.onEdt(() -> { App.menuItem("WEB-Website Redesign").doClick(); return null; });
        App.click((Component) App.field(form, "txtTaskType"));
        Object popup = App.field(form, "ttp");
        JTextField search = (JTextField) App.field(popup, "search");
        // "xy" matches no task type.
        App.type(search, "xy");
        App.onEdt(() -> {
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'y'));
            // Cleared without a key event, so the filter does not rerun and the no-result panel
            // stays shown.
            search.setText("");
            return null;
        });
        Component noResult = (Component) App.field(popup, "pnlNoResult");
        // A parent means the no-result panel is in the popup.
        assertNotNull(noResult.getParent());
        App.type(search, "des");
        App.onEdt(() -> {
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_S, 's'));
            return null;
        });
        // "des" matches a type, so the no-result panel is removed.
        assertNull(noResult.getParent());
        App.onEdt(() -> {
            // Enter chooses the highlighted match, which the next assertion expects to be Design.
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        assertEquals("Design", ((JTextField) App.field(form, "txtTaskType")).getText());
        ctrlS(form);
        // Project id 1 is the project chosen above.
        assertNotNull(entry(1, "Design"));
    }

    @Test
    public void hoursTypedBelowTheRowsAreSavedAsTyped() throws Exception {
        showDay(2);
        AddTaskPanel form = openNew();
        choose(form, "WEB-Website Redesign", "Development");
        row(form, 0, "8", "9");
        // m2 is the row's end minutes, so the row runs from 8:00 to 9:30, which is 1:30.
        App.type((Component) App.field(App.find(form, TaskTime.class).get(0), "m2"), "30");
        // The direct time is the typed hours minus the rows' 1:30, so 2:00 gives 0:30.
        assertEquals("0:30", hours(form, "2:00"));
        // minutes under ten, and a single decimal digit read as tenths (1:36)
        assertEquals("0:35", hours(form, "2:05"));
        assertEquals("0:06", hours(form, "1.6"));
        // Typing fewer hours than the rows hold gives a negative direct time.
        assertEquals("-0:30", hours(form, "1:00"));
        ctrlS(form);
        TimesheetEntry saved = entry(1, "Development");
        // The saved hours follow the last typed value, 1:00, stored as 1.00, not the rows' 1:30.
        assertEquals("1.00", App.db("select hours from ot_time_sheet where id = " + saved.localTimesheetId));
    }
}
