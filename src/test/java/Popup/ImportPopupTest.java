/*
 * Signs in once, then checks that the import popup copies into today only the entries whose rows
 * were clicked. The popup is opened from the grid's right-click menu item "Import recent".
 * Stepping back a day and forward again loads the earlier day's entries. The test compares today's
 * sorted activity names before and after the import.
 */
package Popup;

import static org.junit.Assert.assertEquals;

import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class ImportPopupTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    /**
     * Sorts with sort(null), which uses the natural String order, so the result does not depend on
     * the map's iteration order and can be compared as a list.
     */
    private static List<String> todaysActivities() {
        List<String> names = new ArrayList<>();
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            names.add(e.activityName);
        }
        names.sort(null);
        return names;
    }

    @Test
    public void importAddsExactlyTheCheckedEntriesOfTheLastDay() throws Exception {
        // yesterday's three entries are pulled when the day is shown
        App.click((Component) App.field(App.panel, "lblLArrow"));
        App.settle();
        assertEquals(3, App.process.getTimesheetMap().size());
        App.click((Component) App.field(App.panel, "lblRArrow"));
        App.settle();
        assertEquals("[Sprint review]", todaysActivities().toString());

        Component grid = (Component) App.field(App.panel, "scrGrid");
        App.onEdt(() -> { App.press(grid, 30, 200, MouseEvent.BUTTON3); return null; });
        App.onEdt(() -> { App.menuItem("Import recent").doClick(); return null; });
        ImportPopup popup = App.window(ImportPopup.class);
        JList<?> list = App.find(popup, JList.class).get(0);
        List<String> checked = new ArrayList<>();
        // Clicks rows 0 and 2 at y = row * 30 + 15, i.e. 15 and 75, the middle of each row if rows
        // are 30 pixels high. Row 1 stays unchecked, so the final assertion also shows an
        // unchecked entry is not imported.
        for (int row : new int[]{0, 2}) {
            App.onEdt(() -> { App.press(list, 5, row * 30 + 15, MouseEvent.BUTTON1); return null; });
            checked.add(((TimesheetEntry) list.getModel().getElementAt(row)).activityName);
        }
        App.click((Component) App.field(popup, "lblImport"));
        App.settle();

        // The expected list is the two checked names plus the entry today already had, sorted the
        // same way as todaysActivities.
        checked.add("Sprint review");
        checked.sort(null);
        assertEquals(checked, todaysActivities());
    }
}
