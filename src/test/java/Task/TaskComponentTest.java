package Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import TestSupport.App;

/** My Tasks. */
public class TaskComponentTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
        App.click((Component) App.field(App.panel, "lblTask"));
        App.settle();
    }

    @Test
    public void listsTheTasksAssignedToTheUserWithTheirEstimates() throws Exception {
        // Each TaskGridPnl under the grid is one listed task; the test data gives two.
        List<TaskGridPnl> rows = App.find((Component) App.field(App.panel, "scrGrid"), TaskGridPnl.class);
        assertEquals(2, rows.size());
        StringBuilder shown = new StringBuilder();
        for (TaskGridPnl row : rows) {
            for (String label : new String[]{"lblTaskName", "lblProject", "lblTaskType", "lblEstimate"}) {
                shown.append(App.text(row, label)).append('/');
            }
        }
        // Each row adds name, project, type and estimate, each followed by a slash, in the order
        // the components are found.
        assertEquals("Landing page mockup/Website Redesign/Design/6.5 Hrs/Login screen/Mobile App/Development/4 Hrs/",
            shown.toString());
    }

    @Test
    public void startingATaskCreatesAndRunsItsEntry() throws Exception {
        TaskComponent row = task("Login screen");
        App.click(row.lblStart);
        App.settle();
        assertTrue(row.tsEntry.isTSRunning());
        // Project task 201 is the "Login screen" task; its new entry must be stored as in
        // progress.
        assertEquals("1", App.db("select is_progress from ot_time_sheet where project_task_id = 201 and id = "
            + row.tsEntry.localTimesheetId));
        // Only one entry exists for the task, so starting it did not create a duplicate.
        assertEquals("1", App.db("select count(*) from ot_time_sheet where project_task_id = 201"));
    }

    private static TaskComponent task(String name) throws Exception {
        for (TaskComponent row : App.find((Component) App.field(App.panel, "scrGrid"), TaskComponent.class)) {
            if (row.tEntry.taskName.equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void switchingToAnotherTaskAndStoppingItLeavesNoOpenRow() throws Exception {
        // Runs one task for two minutes, switches to the other for two minutes, then clicks the
        // second task's start label again to stop it.
        TaskComponent mockup = task("Landing page mockup");
        App.click(mockup.lblStart);
        App.settle();
        App.ranFor(mockup.tsEntry, 120000);
        TaskComponent login = task("Login screen");
        App.click(login.lblStart);
        App.settle();
        App.ranFor(login.tsEntry, 120000);
        App.click(login.lblStart);
        App.settle();
        assertEquals("0", App.db("select count(*) from ot_time_sheet_details where is_progress = 1 and ts_id = "
            + login.tsEntry.localTimesheetId));
        // The server's copy of the entry, keyed by its server id, must also have no detail row in
        // progress.
        JSONObject web = App.webEntries(App.today()).get(String.valueOf(login.tsEntry.timeSheetId));
        for (Object row : (JSONArray) web.get("details")) {
            assertEquals("0", ((JSONObject) row).get("is_progress"));
        }
    }

    @Test
    public void estimatesInHoursAndMinutesOrWholeHoursAreShown() throws Exception {
        TaskGridPnl row = task("Login screen").pnlGrid;
        String kept = row.tEntry.tsEntry.estimateHour;
        try {
            // "2:03" means 2 hours 3 minutes; 3/60 = 0.05, so it shows "2.05 Hrs". A whole "3"
            // shows "3 Hrs".
            for (String[] estimate : new String[][]{{"2:03", "2.05 Hrs"}, {"3", "3 Hrs"}}) {
                row.tEntry.tsEntry.estimateHour = estimate[0];
                App.onEdt(() -> { row.setEntry(); return null; });
                assertEquals(estimate[1], App.text(row, "lblEstimate"));
            }
        } finally {
            // Restores the estimate and relabels the row, so other tests see the original value.
            row.tEntry.tsEntry.estimateHour = kept;
            App.onEdt(() -> { row.setEntry(); return null; });
        }
    }
}
