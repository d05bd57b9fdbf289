/*
 * Declares the calls a view answers for the controller: adding grid items and editing or deleting
 * them by local timesheet id, switching pages, showing user, sync and connection state, and
 * reporting the window bounds.
 */
package OutputView;

import java.awt.Image;
import java.util.Date;

/**
 * Defines all the View methods in View class.
 */

public interface MainInterface
{
    void addTask(ItemPanel task);

    void editTask(int localTimesheetId);

    void setCalendar(Date date);

    void changeTotalHour();

    void deleteGrid(int localTimesheetId);
    
    void showList();
    
    void logoff();

    void showSubmitApproval(boolean show);

    void setUserPhoto(Image photo);
    
    void setConnectedUser(String userName);

    void taskGridVisible();

    void setSyncIcon(boolean syncing, boolean success);

    void showTaskPage();

    void reloadTask();

    void showConnectionStatus(String status);

    int getFormX();

    int getFormY();

    int getFormWidth();

    int getFormHeight();

    void setTaskGridEmpty();
}
