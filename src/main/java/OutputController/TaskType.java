package OutputController;

/**
 * The Class TaskType.
 */
public class TaskType implements Comparable {

	/** The name. */
	public String name = "";

	/** The id. */
	public int id;

	/** The is billable. */
	public int isBillable;

	// Orders task types by name
	public int compareTo(Object arg0) {
		String compare_type = ((TaskType) arg0).name;
		// A null name on the compared object counts as empty, so it sorts first.
		if (compare_type == null) {
			compare_type = "";
		}
		return this.name.compareTo(compare_type);
	}
}
