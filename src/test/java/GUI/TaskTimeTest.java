package GUI;

import static org.junit.Assert.assertEquals;

import OutputController.OutputProcess;

import Timesheet.TimesheetEntry;
import Timesheet.TimesheetPnl;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class TaskTimeTest {

    @BeforeClass
    public static void signInToYesterday() throws Exception {
        App.start();
        App.signInAnna();
        App.click((Component) App.field(App.panel, "lblLArrow"));
        App.settle();
    }

    private static AddTaskPanel reopen(TimesheetEntry entry) throws Exception {
        for (TimesheetPnl row : App.find((Component) App.field(App.panel, "scrGrid"), TimesheetPnl.class)) {
            if (row.tsEntry == entry) {
                App.onEdt(() -> { App.press(row, 5, 5, MouseEvent.BUTTON1, 2); return null; });
            }
        }
        return (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(entry.localTimesheetId), "pnlAddTask");
    }

    @Test
    public void reopenedRowsCanBeAddedChangedAndDeleted() throws Exception {
        TimesheetEntry planning = null;
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            if (e.activityName.equals("Weekly planning")) {
                planning = e;
            }
        }
        AddTaskPanel form = reopen(planning);
        List<TaskTime> rows = App.find(form, TaskTime.class);
        assertEquals("04:00 PM-04:30 PM", rows.get(0).getFrom() + "-" + rows.get(0).getTo());
        AddTaskPanelTest.row(form, 1, "5", "6");
        AddTaskPanelTest.ctrlS(form);
        assertEquals(2, planning.detailMap.size());
        assertEquals("1.50", planning.hour);

        form = reopen(planning);
        rows = App.find(form, TaskTime.class);
        App.click((Component) App.field(rows.get(1), "delete"));
        App.type((Component) App.field(rows.get(0), "h2"), "5");
        AddTaskPanelTest.ctrlS(form);
        assertEquals("1", App.db("select count(*) from ot_time_sheet_details where ts_id = " + planning.localTimesheetId));
        assertEquals("05:30 PM", planning.detailMap.values().iterator().next().toTime);
        assertEquals("1.50", App.db("select hours from ot_time_sheet where id = " + planning.localTimesheetId));
    }

    @Test
    public void rowsSavedInTwentyFourHourFormatOpenAndSaveAgain() throws Exception {
        App.onEdt(() -> { App.process.setSettings("{\"time_format\":\"1\"}", App.process); return null; });
        TimesheetEntry entry = App.newEntry(3, 4, "Server move", "1.50", "06:00", "07:30");
        App.onEdt(() -> { entry.addNewTask(); entry.openTimesheet(false); return null; });
        AddTaskPanel form = (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(entry.localTimesheetId), "pnlAddTask");

        List<TaskTime> rows = App.find(form, TaskTime.class);
        assertEquals("06:00-07:30", rows.get(0).getFrom() + "-" + rows.get(0).getTo());
        AddTaskPanelTest.ctrlS(form);
        assertEquals(1, entry.detailMap.size());
        assertEquals("1:30", entry.getTime());
    }
}
