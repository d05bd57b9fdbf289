package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import OutputController.OutputProcess;

import Timesheet.TimesheetEntry;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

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

    private static AddTaskPanel openNew() throws Exception {
        App.onEdt(() -> {
            JComponent add = (JComponent) App.field(App.panel, "addButton");
            add.getActionMap().get("ctrlN").actionPerformed(null);
            return null;
        });
        return (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(-1), "pnlAddTask");
    }

    /** Picks the project and the task type from their popups, as a click does. */
    private static void choose(AddTaskPanel form, String project, String taskType) throws Exception {
        App.click((Component) App.field(form, "txtProject"));
        App.onEdt(() -> { App.menuItem(project).doClick(); return null; });
        App.click((Component) App.field(form, "txtTaskType"));
        App.onEdt(() -> { App.menuItem(taskType).doClick(); return null; });
    }

    private static void ctrlS(AddTaskPanel form) throws Exception {
        App.onEdt(() -> { form.getActionMap().get("ctrls").actionPerformed(null); return null; });
        App.settle();
    }

    private static TimesheetEntry entry(String taskType) {
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            if (taskType.equals(e.taskType)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void afterSaveAndStartIsRefusedSaveStillWorks() throws Exception {
        AddTaskPanel form = openNew();
        Component saveStart = (Component) App.field(form, "lblSaveStart");
        assertEquals("The Task Type field is required.",
            App.answer(() -> App.press(saveStart, 2, 2, java.awt.event.MouseEvent.BUTTON1), JOptionPane.OK_OPTION));
        choose(form, "INT-Internal", "Support");
        ctrlS(form);
        assertNotNull(entry("Support"));
    }
}
