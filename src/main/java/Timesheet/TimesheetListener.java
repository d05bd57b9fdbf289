package Timesheet;

import java.util.EventListener;

/**
 * Callbacks for a timesheet starting, stopping, each timer tick and a reload.
 */
public interface TimesheetListener extends EventListener{

    public abstract void onStop(TimesheetEvent event);
    public abstract void onStart(TimesheetEvent event);
    public abstract void onTimerRunning(TimesheetEvent event);
    public abstract void reload(TimesheetEvent event);
}
