package Shared;

/**
 * <p/>
 * SharedObject which helps to store the Project Task activity infomations
 * 
 */

public class TaskActivity implements Comparable { //implementing the Comparable interface, so it can be used for sorting as object
    private String tasknumber = "";    
    private String name = "";
    private int taskid;
    private int isBillable;
    private int tasktypeid;
    private int projectId;

    public TaskActivity() { }
    
    // to Set/Get the Task ID
    public void setTaskId(int id) { taskid = id; }
    public int getTaskId() { return taskid; }
        
    // to Set/Get the TaskName
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    // to Set/Get the Task Billable flag
    public void setBillable(int isBillable) { this.isBillable = isBillable; }
    public int getBillable() { return this.isBillable; }
    
    // to Set/Get the Task Number(Item ID)
    public void setTaskNumber(String tasknum) { tasknumber = tasknum; }
    public String getTaskNumber(){ return tasknumber; }

    // to Set/Get the Task Type ID
    public void setTaskTypeId(int tasktypeid) { this.tasktypeid = tasktypeid; }
    public int getTaskTypeId(){ return tasktypeid; }
    
    // to Set/Get the Project ID
    public void setProjectId(int projectId) { this.projectId = projectId; }
    public int getProjectId() { return this.projectId; }

    /** Implementing the Comparable Interface method,
     so that the objects can be sorted by name **/
    public int compareTo(Object values) {
        // Any object that is not a TaskActivity throws ClassCastException. Only the other name is
        // null-guarded, so a null name on this object throws.
        String type = ((TaskActivity) values).name;
                
        if (type == null)
            type = "";
        
        // The comparison is case-sensitive, so "apple" sorts after "Zed".
        return this.name.compareTo(type);
    }
}
