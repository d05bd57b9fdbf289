package GUI;

import static org.junit.Assert.assertEquals;

import OutputController.OutputProcess;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.Component;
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

    @Test
    public void rowsSavedInTwentyFourHourFormatOpenAndSaveAgain() throws Exception {
        App.onEdt(() -> { App.process.setSettings("{\"time_format\":\"1\"}", App.process); return null; });
        TimesheetEntry entry = new TimesheetEntry(App.process);
        entry.projectId = 3;
        entry.taskTypeId = 4;
        entry.activityName = "Server move";
        entry.now = App.process.getNow();
        entry.setEntryDate();
        TimeDetails row = new TimeDetails();
        row.fromTime = "06:00";
        row.toTime = "07:30";
        row.hour = "1.50";
        entry.detailMap.put(-1, row);
        entry.hour = "1.50";
        App.onEdt(() -> { entry.addNewTask(); entry.openTimesheet(false); return null; });
        AddTaskPanel form = (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(entry.localTimesheetId), "pnlAddTask");

        List<TaskTime> rows = App.find(form, TaskTime.class);
        assertEquals("06:00-07:30", rows.get(0).getFrom() + "-" + rows.get(0).getTo());
        App.onEdt(() -> { form.getActionMap().get("ctrls").actionPerformed(null); return null; });
        App.settle();
        assertEquals(1, entry.detailMap.size());
        assertEquals("1:30", entry.getTime());
    }
}
