package Timesheet;

import java.util.EventObject;

/**
 * Event handed to a TimesheetListener, carrying the running time, its seconds part and the local
 * id of the timesheet.
 */
public class TimesheetEvent extends EventObject {

    private String time;
    private String second;
    private int localTimesheetId;

    /**
     * localTimesheetId stays 0 until it is set.
     */
    public TimesheetEvent(Object source) {
        super(source);
    }

    /**
     * This method is used to set the time.
     */
    public void setTime(String time, String second) {
        this.time = time;
        this.second = second;
    }

    /**
     * This method is used to get the time.
     */
    public String getTime() {
        return time;
    }
    
    public String getSecond(){
        return second;
    }
    
    /**
     * This method is used to set the localTimesheetId.
     */
    public void setLocalTimesheetId(int localTimesheetId) {
        this.localTimesheetId = localTimesheetId;
    }

    /**
     * This method is used to get the localTimesheetId.
     */
    public int getLocalTimesheetId() {
        return localTimesheetId;
    }
}
