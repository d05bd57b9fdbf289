/*
 * Declares the operations the application controller offers to UI and background parts. These
 * cover reading project, task-type and timesheet maps keyed by integer id, and creating, editing,
 * starting, stopping and deleting timesheets and their time details. They also cover handling
 * server responses for sync, settings and profile data, and managing windows, alerts, tray and
 * connection status.
 */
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

public interface ProcessInterface {
	HashMap<Integer, ProjectEntry> fetchProjects();

	/**
	 * Returns a list of integers for each integer key, unlike the single-object maps beside it.
	 */
	HashMap<Integer, ArrayList<Integer>> fetchProjectTaskType();

	HashMap<Integer, TaskType> fetchTaskTypes();

	HashMap<Integer, TimesheetEntry> getTimesheetMap();

	void changeTotalHour();

	void addNewTask(TimesheetEntry tsEntry);

	void editTimesheet(TimesheetEntry tsEntry, boolean addToMap);

	void openTimesheet(int x, int y, TimesheetEntry tsEntry, boolean isNew, boolean isTask);

	void deleteTimesheet(int localTimesheetId, boolean delTodb);

	void startTimesheet(TimesheetEntry tsEntry, TimeDetails timeDetail);

	void updateTSTimedetail(TimeDetails timeDetail);

	void deleteTSTimedetail(int localDetailId);

	void updateTSProgress(TimesheetEntry tsEntry);

	boolean isModifyBillable();

	boolean getSyncLock();

	void setSyncLock(boolean syncLock);

	/**
	 * The sync handlers take a server response as a raw String; syncTaskFromWeb also takes a date
	 * string and a flag for an earlier sync.
	 */
	void syncTaskFromWeb(String response, String syncDate, boolean previousSync);

	void localTaskSync(String response);

	void taskSyncProjects(String response);

	/**
	 * Several handlers receive a ProcessInterface argument in addition to the instance they are
	 * called on.
	 */
	void saveProjectsandTaskTypesToDB(String response, ProcessInterface processInstance);

	void setUserPhoto(HttpResponse response);

	void setProfileImage(String response, ProcessInterface processInstance);

	void setSettings(String response, ProcessInterface processInstance);

	void deleteTask(String response, int timesheetId);

	void setTasks(String response);

	void logoff();

	void setTraySupport(boolean isTraySupport);

	boolean isSignout();

	void exitForm();

	void setConnectionStatus(boolean logoff, boolean isStop);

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

	String getSettingValue(String type);

	boolean getStartupSetting();

	boolean getNotifySetting();

	boolean getTaskStopSetting();

	/**
	 * The auto-pause flag and its interval are both passed in this one call.
	 */
	void setSettingValue(boolean autoPause, int pauseInterval);

	void setStartupSetting(boolean startup);

	void setNotifySetting(boolean notify);

	void setTaskStopSetting(boolean taskStopSetting);

	void showTaskPage(boolean taskSync);

	void putMyTask(TaskEntry tentry);

	TaskEntry getMyTask(int projectTaskId);

	Color hexToColor(String projectColor);

	void showTimesheetPage();

	void openSettings();

	/**
	 * SystemIdle calls this whenever it reports the Idle status.
	 */
	void showIdleAlert();

	void closeIdleAlert();

	boolean getAutoPauseSetting();

	int getAutoPauseInterval();

	void openOutputURL();

	void setNetConnectionStatus(boolean isNetConnected);

	boolean getNetConnectionStatus();

	void setProjectTasktypeRegistry(int projectId, int taskTypeId);

	int getProjectidFromRegistry();

	int getTasktypeidFromRegistry();

	int getFormX();

	int getFormY();

	int getFormWidth();

	int getFormHeight();

	boolean tsStop(boolean isIdle);

	void tsContinue();

	void deleteRequest(int timeSheetId);

	void TSNotificationAlert(boolean isStart);

	/**
	 * Returns a raw List, so callers must cast its elements.
	 */
	List loadTasksFromDB(String cDate, boolean isLoad);

	void showImportPopup(int x, int y);

	void closeImportPopup();

	TimesheetEntry getLastModifiedTask(boolean isImport);

	void setSyncIcon(boolean isRotate, boolean success);

	String getOutputDomain();

	void startSyncStatusTimer();
	
	void stopSyncStatusTimer();

	boolean isTaskRequired();

	boolean isRailwayFormat();

}
