/*
 * Receives TimesheetEvent callbacks when a timesheet starts, stops, runs its timer, or reloads.
 */
package Timesheet;

import java.util.EventListener;

public interface TimesheetListener extends EventListener{

    void onStop(TimesheetEvent event);
    void onStart(TimesheetEvent event);
    void onTimerRunning(TimesheetEvent event);
    void reload(TimesheetEvent event);
}
