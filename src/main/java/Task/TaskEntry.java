package Task;

import OutputController.ProcessInterface;
import OutputController.ProjectEntry;
import OutputController.TaskType;

import Timesheet.TimesheetEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one task's fields and ties the task to a TimesheetEntry, which the task row and grid read
 * for progress, project colour, task type and estimate. setTimesheetEntry looks in the process
 * instance's timesheet map for an entry with the same projectTaskId. When it finds one, it shares
 * that entry and takes its names. Otherwise it builds a new entry from this task's fields and from
 * the project and task type lookups.
 */
public class TaskEntry {

    /**
     * Supplies the timesheet map and the project and task type lookups, and TaskGridPnl also reads
     * it for the per-project task type list.
     */
    public ProcessInterface processInstance;

    public int taskNumber;
    public int duration;
    public int taskStatusId;
    public int isClosed;
    public int parentTaskId;
    public int isParent;
    public int priority;
    public int assigneeId;
    public int hasComments;
    public int hasAttachments;
    public int createdBy;
    public String description;
    public String startDate;
    public String finishDate;
    public String createdDate;
    public String taskName;
    public String projectName;
    /**
     * Starts empty, so the grid's task type label shows nothing when no type name is found.
     */
    public String taskType = "";
    public float estimateHours;
    public float workedHours;
    public TimesheetEntry tsEntry;

    public TaskEntry(ProcessInterface processInstance) {
        this.processInstance = processInstance;
    }

    /**
     * Set taskNumber, taskName and estimateHours for a new entry before calling, because they are
     * copied into tsEntry. The first timesheet entry with the same projectTaskId is reused and its names
     * overwrite this task's. If several match, HashMap order decides which one.
     */
    public void setTimesheetEntry(int projectTaskId, int projectId, int taskTypeId, int isBillable, String notes) {
        boolean flag = false;

        HashMap<Integer, TimesheetEntry> tsMap = processInstance.getTimesheetMap();
        Iterator it = tsMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TimesheetEntry tsEntry = (TimesheetEntry) entry.getValue();
            if (tsEntry.projectTaskId == projectTaskId) {
                flag = true;
                this.tsEntry = tsEntry;
                // The shared entry takes this task's number, so any earlier number stored on it is
                // replaced.
                tsEntry.taskNumber = taskNumber;

                taskName = tsEntry.activityName;
                projectName = tsEntry.projectName;
                taskType = tsEntry.taskType;
                break;
            }
        }

        if (!flag) {
            // Today's date in the default time zone, formatted as four-digit year, month and day
            // joined by hyphens.
            String entryDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            tsEntry = new TimesheetEntry(processInstance);
            tsEntry.projectId = projectId;
            tsEntry.taskTypeId = taskTypeId;
            tsEntry.projectTaskId = projectTaskId;
            tsEntry.taskNumber = taskNumber;
            // The float becomes text such as "2.5" for 2.5f or "3.0" for 3f. TaskGridPnl.setEntry
            // later formats these as "2.5 Hrs" and "3 Hrs".
            tsEntry.estimateHour = String.valueOf(estimateHours);

            HashMap<Integer, ProjectEntry> projectMap = processInstance.fetchProjects();
            // An unknown project id leaves projectName unchanged and sets no colour here.
            if (projectMap.containsKey(projectId)) {
                ProjectEntry pEntry = projectMap.get(projectId);

                tsEntry.setProjectAttribute(pEntry.name);
                tsEntry.projectColor = processInstance.hexToColor(pEntry.color);
                // projectName is read back from the entry, so it holds whatever
                // setProjectAttribute stored.
                projectName = tsEntry.projectName;
            }

            HashMap<Integer, TaskType> tType = processInstance.fetchTaskTypes();
            // An unknown task type id keeps taskType as it was, which is "" for a fresh task.
            if (tType.containsKey(taskTypeId)) {
                TaskType tt = tType.get(taskTypeId);
                tsEntry.taskType = tt.name;
                taskType = tt.name;
            }

            tsEntry.isBillable = isBillable;
            tsEntry.notes = notes;
            tsEntry.entryDate = entryDate;
            tsEntry.activityName = taskName;
        }
    }
}
