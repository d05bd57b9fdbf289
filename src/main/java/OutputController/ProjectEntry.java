/*
 * Plain public fields for a project's name, role, color and id.
 */
package OutputController;

public class ProjectEntry {

    public String name;
    public String userRole;
    public String color;
    public int    id;    
	
}
