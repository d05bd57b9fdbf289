/*
 * Request codes: each OutputRequest carries one, and its run method switches on it to route the
 * response; TASK_SYNC also takes the sync lock.
 */
package ValroRia;

/**
 * Defines the Task Constants.
 */

public interface CODE
{
    final int TASK_SYNC         = 1;
    final int TASK_LOCAL_SYNC   = 2;
    final int TASK_PROJECTS     = 3;
    final int PHOTO_RESPONSE    = 4;
    final int USER_SETTINGS     = 5;
    final int PROFILE_IMAGE     = 6;
    final int LOAD_PROJECTS     = 7;
    final int TASK_ACTIVITY     = 8;
    final int TASK_DELETE       = 11;
    final int LOGIN             = 12;
    final int TASK_REQUEST      = 13;
}
