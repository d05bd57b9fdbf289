package Task;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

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
    public void listsTheTasksAssignedToTheUser() throws Exception {
        List<TaskGridPnl> rows = App.find((Component) App.field(App.panel, "scrGrid"), TaskGridPnl.class);
        assertEquals(2, rows.size());
        StringBuilder shown = new StringBuilder();
        for (TaskGridPnl row : rows) {
            shown.append(App.text(row, "lblTaskName")).append('/').append(App.text(row, "lblProject")).append('/')
                .append(App.text(row, "lblTaskType")).append(';');
        }
        assertEquals("Landing page mockup/Website Redesign/Design;Login screen/Mobile App/Development;", shown.toString());
    }
}
