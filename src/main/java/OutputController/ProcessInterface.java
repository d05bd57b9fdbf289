package OutputController;

import Shared.TaskActivity;

import Task.TaskEntry;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * SystemIdle holds one of these and calls only showIdleAlert on it.
 */
public interface ProcessInterface {
	/**
	 * Values are ProjectEntry objects keyed by an Integer.
	 */
	HashMap<Integer, ProjectEntry> fetchProjects();

	HashMap<Integer, ArrayList<Integer>> fetchProjectTaskType();

	/**
	 * Values are TaskType objects keyed by an Integer; TaskType orders by name.
	 */
	HashMap<Integer, TaskType> fetchTaskTypes();

	HashMap<Integer, TimesheetEntry> getTimesheetMap();

	void changeTotalHour();

	void addNewTask(TimesheetEntry tsEntry);

	void editTimesheet(TimesheetEntry tsEntry, boolean isReopen);

	void openTimesheet(int type, int idx, TimesheetEntry tsEntry, boolean isReopen, boolean isAlert);

	void deleteTimesheet(int timesheetId, boolean isEdit);

	void startTimesheet(TimesheetEntry tsEntry, TimeDetails timeDetail);

	void updateTSTimedetail(TimeDetails timeDetail);

	void deleteTSTimedetail(int index);

	void updateTSProgress(TimesheetEntry tsEntry);

	boolean isModifyBillable();

	boolean getSyncLock();

	void setSyncLock(boolean data);

	void syncTaskFromWeb(String from, String to, boolean forced);

	void localTaskSync(String sDate);

	void taskSyncProjects(String userId);

	/**
	 * Besides being a ProcessInterface, the implementation receives one as an argument here, as it
	 * does in setProfileImage and setSettings.
	 */
	void saveProjectsandTaskTypesToDB(String data, ProcessInterface gui);

	void setUserPhoto(HttpResponse response);

	void setProfileImage(String data, ProcessInterface gui);

	void setSettings(String data, ProcessInterface gui);

	void deleteTask(String data, int tsEntriesIdx);

	void setTasks(String data);

	void logoff();

	void setTraySupport(boolean b);

	boolean isSignout();

	void exitForm();

	void setConnectionStatus(boolean isOnline, boolean flag);

	void startPreviousDayTask(TimesheetEntry tsEntry);

	void hideRunningAlert();

	void hideAlert();

	void showMainForm();

	boolean getTimestamp();

	Calendar getNow();

	HashMap<Integer, TaskActivity> getTSActivity();

	void requestProject();

	void sync();

	void closeSettings();

	String getSettingValue(String string);

	boolean getStartupSetting();

	boolean getNotifySetting();

	boolean getTaskStopSetting();

	void setSettingValue(boolean data, int settingId);

	void setStartupSetting(boolean b);

	void setNotifySetting(boolean b);

	void setTaskStopSetting(boolean b);

	void showTaskPage(boolean isTask);

	void putMyTask(TaskEntry tentry);

	TaskEntry getMyTask(int taskId);

	Color hexToColor(String string);

	void showTimesheetPage();

	void openSettings();

	/**
	 * SystemIdle calls this from Swing Timer listeners, so the call arrives on the event dispatch
	 * thread. It is repeated on each idle transition or timer firing.
	 */
	void showIdleAlert();

	void closeIdleAlert();

	boolean getAutoPauseSetting();

	/**
	 * Returned as an int, matching the int minutes that SystemIdle.setTime accepts.
	 */
	int getAutoPauseInterval();

	void openOutputURL();

	void setNetConnectionStatus(boolean isConnected);

	boolean getNetConnectionStatus();

	void setProjectTasktypeRegistry(int projectId, int taskTypeId);

	int getProjectidFromRegistry();

	int getTasktypeidFromRegistry();

	int getFormX();

	int getFormY();

	int getFormWidth();

	int getFormHeight();

	boolean tsStop(boolean isMidnight);

	void tsContinue();

	void deleteRequest(int localReqId);

	void TSNotificationAlert(boolean isNew);

	List loadTasksFromDB(String connectedUserId, boolean isTodaysTask);

	void showImportPopup(int x, int y);

	void closeImportPopup();

	TimesheetEntry getLastModifiedTask(boolean isStarted);

	void setSyncIcon(boolean y, boolean n);

	String getOutputDomain();

	void startSyncStatusTimer();
	
	void stopSyncStatusTimer();

	boolean isTaskRequired();

	boolean isRailwayFormat();

}
