/*
 * Runs the client side of a desktop time tracker. It keeps the session state, the in-memory caches
 * of the day's timesheet entries, assigned tasks, projects and task types, and the Swing timers
 * that drive periodic sync, reminders, connection checks and a run-time heartbeat. A successful
 * loginResponse stores the user's identity in preferences, opens that user's local database
 * through odb, loads settings and caches, starts the timers and sends the first server requests.
 * Server replies come back through callback methods such as syncTaskFromWeb, localTaskSync,
 * saveProjectsandTaskTypesToDB, setTasks and setSettings, which write to the local database and
 * refresh the main view. A sync first pulls the shown day's changes and then uploads pending local
 * edits. A deferred exit or logoff, marked by exitFlag or logoffFlag, finishes when that upload's
 * reply or a failed pull arrives.
 */
package OutputController;

import GUI.AddTaskFrame;
import GUI.TSLogin;

import Idle.SystemIdle;

import ValroRia.CODE;
import ValroRia.HttpConnection;
import ValroRia.NetworkConnection;
import ValroRia.OutputRequest;
import ValroRia.SystemProxy;

import OutputModel.OutputDB;

import OutputView.ItemPanel;
import OutputView.MainInterface;
import OutputView.OutputTime;

import Popup.ImportPopup;

import Setting.SettingForm;

import Shared.TaskActivity;

import SysTray.AlertTask;
import SysTray.Tray;

import Task.TaskEntry;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;
import Timesheet.TimesheetPnl;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * This instance is the callback target for both processing and login, so the request, tray, idle
 * and alert objects it creates are handed this instance and act on the same shared state.
 */
public class OutputProcess implements ProcessInterface, LoginInterface{

    /**
     * Holds a Calendar day-of-week constant. setSettings maps the server's start_week_on codes su
     * through sa onto it and leaves it unchanged for any other code.
     */
    private int weekStart = Calendar.SUNDAY;
    /**
     * Idle threshold in minutes. loadSettings compares it with the minute part of the heartbeat
     * gap and passes it to SystemIdle, and it becomes 5 when no AutoPause setting has been stored
     * yet.
     */
    private int pauseInterval = 1;
private MainInterface mainInstance;
    /**
     * Holds the entries of the day being displayed, keyed by local timesheet id. loadTasksFromDB
     * in load mode rebuilds it, while addNewTask, editTimesheet and the sync handlers add to it.
     */
    private HashMap <Integer,TimesheetEntry>timesheetMap;
    /**
     * Holds assigned tasks keyed by project task id and filled through putMyTask. loadTasksFromDB
     * copies task numbers from it, and localTaskSync updates the entries it holds.
     */
    private HashMap <Integer,TaskEntry> taskMap;
    private HashMap <Integer,ProjectEntry> projectMap;
    private HashMap <Integer,TaskType> taskTypeMap;
    /**
     * Maps a project id to the task type ids allowed for it. The merge in
     * saveProjectsandTaskTypesToDB keeps each list free of repeated ids.
     */
    private HashMap <Integer,ArrayList<Integer>> projectTaskTypeMap;
    /**
     * Days off from the server settings, keyed by date text. A repeating day is stored as
     * month-day only, so the key matches in every year, and the value is the repeat flag.
     */
    private final HashMap <String,String> holidayMap;
    private OutputDB odb;

    /**
     * The day the main view shows. sync pulls this day, SubmitTimeSheet submits it, addNewTask
     * compares new entries against it, and userLogoff resets it to today.
     */
    private final Calendar now;
    /**
     * Preferences node that keeps the user name, token, domain, role, data path and window
     * position across runs.
     */
    private Preferences _pref;

    /**
     * Starts true and becomes false only in a successful loginResponse. Running alerts and
     * not-started reminders are suppressed while it is true.
     */
    private boolean isSignout = true;
    private boolean modifyBillable = false;
    /**
     * Sync replies, failure paths and the 20-second status timer reset this to false.
     * setNetConnectionStatus takes no action while it is true.
     */
    private boolean syncLock = false;
    private boolean isTraySupport = false;
    private boolean timeStamp = true;
    /**
     * Marks that the last server exchange ended in failure, so setNetConnectionStatus retries once
     * the network comes back.
     */
    private boolean syncFail = false;
    private boolean timeSheetApproval = false;
    private boolean notify = true;
    private boolean tsVisible = false;
    /**
     * Controls whether the app registers itself to launch at login. The constructor applies this
     * default before any stored setting is read.
     */
    private boolean startup = true;
    private boolean autoPause = false;
    /**
     * True while a logoff waits for the stopped running entry to be uploaded. localTaskSync and
     * the failure paths of syncTaskFromWeb complete the logoff when they see it.
     */
    private boolean logoffFlag = false;
    private boolean taskStopSetting = false;
    private boolean isNetConnected = true;
    /**
     * Set on the first connection timeout. That first timeout sets up the proxy and retries
     * sign-in. Later timeouts only report the problem, because nothing in this class resets the
     * flag.
     */
    private boolean isTimeout = false;
    /**
     * Set when exit has to wait for an upload. localTaskSync and the failure paths of
     * syncTaskFromWeb end the process when they see it.
     */
    private boolean exitFlag = false;
    private boolean taskRequired = false;
    /**
     * Mirrors the server's time_format setting, which is true unless the value is 0. A change in
     * setSettings clears and reloads the task grid.
     */
    private boolean isRailwayFormat = false;

    /**
     * The token field is what each request is built with. getToken instead reads the copy that
     * setToken also stores in preferences.
     */
    private String connectedUserRole = "",domainName ="", token = "",protocol = "",dataPath = "",userPath = "";

    private Tray trayObj;
    private HashMap<Integer, TaskActivity> activityMap;
    /**
     * Swing timers fire on the event dispatch thread, so their listeners run one at a time with
     * the UI code and share these fields without locking.
     */
    private final Timer alertTimer,syncTimer,exitTimer,connectionTimer,estimateTimer,syncStatusTimer;
    /**
     * Alert windows currently open. Each is null when not shown, which is how showIdleAlert and
     * the hide methods decide whether to create or close one.
     */
    private AlertTask showCurrentRunning,notStartedAlert,autoPass;
    
    //static variable accessible from all forms
    public static int tdIndex = -1;
    /**
     * Local id of the paused entry that tsContinue restarts. It is assigned outside this class and
     * starts at -1, which matches no entry.
     */
    public static int pauseId = -1;
    /**
     * Open add and edit windows keyed by local timesheet id, with -1 reserved for the single
     * new-entry window. openTimesheet reopens an existing window instead of building a second one.
     */
    public static HashMap<Integer, AddTaskFrame> taskFrameMap = new HashMap<>();
    /**
     * The entry whose timer state drives the running and not-started alerts, the heartbeat,
     * stop-on-exit and the previous-day sync. It is null when nothing has been started.
     */
    public static TimesheetEntry activeTask;

    public static boolean isPropertyVisible = false;

    public TSLogin pnlLogin;
    private SettingForm settingInstance;
    private SystemIdle idle;
    private ImportPopup importTimesheet;

    /**
     * Preferences are set up first because setDataFolder stores OTPath in them. The maps and
     * timers exist before any login. setStartup runs last with the default startup value of true,
     * so the launch-at-login entry is written on every construction.
     */
    public OutputProcess(MainInterface mainInstance){
        this.mainInstance = mainInstance;
         try{
           // If the user preference node cannot be obtained, the system node is used instead.
           _pref = Preferences.userNodeForPackage(OutputProcess.class);
        }catch (Exception e){
           _pref = Preferences.systemNodeForPackage(OutputProcess.class);
        }
        timesheetMap = new HashMap<>();
        taskMap = new HashMap<>();
        projectMap = new HashMap<>();
        taskTypeMap = new HashMap<>();
        projectTaskTypeMap = new HashMap<>();
        holidayMap = new HashMap<>(1);

        trayObj = new Tray(this);

        odb = new OutputDB();
        // Intervals are in milliseconds. Alerts and sync fire every 15 minutes, the heartbeat
        // every minute, the not-started check after 10 minutes, the connection check every 10
        // seconds and the sync watchdog after 20 seconds.
        alertTimer=new Timer(1000*60*15, alertListener);
        syncTimer=new Timer(1000*60*15, syncListener);
        exitTimer=new Timer(1000*60*1,exitListener);
        estimateTimer = new Timer(1000*60*10, estimateListener);
        connectionTimer = new Timer(10000, connectionListener);
        syncStatusTimer = new Timer(20000,syncStatusListener);
        // Only the date part of now matters to the sync and load paths, which format it as
        // yyyy-MM-dd.
        now = Calendar.getInstance();
        setDataFolder();
        setStartup();
    }

    //Event Listeners
    ActionListener syncStatusListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Fires 20 seconds after startSyncStatusTimer and then stops itself, so it acts as a
            // one-shot watchdog. If no reply has released the sync by then, the lock is cleared
            // and the icon shows a failure, which also sets syncFail.
            syncStatusTimer.stop();
            setSyncLock(false);
            setSyncIcon(false, false);
        }
    };

    ActionListener estimateListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Runs once per start of estimateTimer, ten minutes after login or after
            // TSNotificationAlert(true). It reminds the user only when no entry is running, and
            // the timer stops in every branch so the reminder does not repeat.
            if(activeTask != null){
                if(!activeTask.isTSRunning()){
                    showNotStartedAlert();
                    estimateTimer.stop();
                }
                else
                    estimateTimer.stop();
            }else{
                showNotStartedAlert();
                estimateTimer.stop();
            }
        }
    };

    ActionListener exitListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Every minute while an entry runs, records a heartbeat with its local id and the
            // current time. loadSettings reads it on the next login to decide whether to close
            // that run at the heartbeat time.
            boolean isRunning=false;
            if(activeTask!=null)
                isRunning=activeTask.isTSRunning();

            if(isRunning){
                // The text is the local id, an underscore, the yyyy-MM-dd date, an underscore, and
                // the 12-hour time with its AM or PM marker. The time part has no underscore, so
                // splitting on underscores gives exactly three parts.
                String text=activeTask.localTimesheetId+"_"+new SimpleDateFormat("yyyy-MM-dd_hh:mm a").format(new Date());
                odb.writeSetting("LastRunDateTime", text);
            }
        }
    };

    ActionListener connectionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Runs every 10 seconds after login, and each tick starts a fresh NetworkConnection
            // check that is given this instance.
            checkConnection();
        }
    };

    ActionListener alertListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Every 15 minutes, when notifications are on, the user is signed in and an entry is
            // running, a new running alert is shown with that entry's elapsed time.
            if(notify){
                    if(!isSignout && activeTask!=null && activeTask.isTSRunning()){
                        showCurrentRunning=new AlertTask(false,OutputProcess.this);
                        showCurrentRunning.setRunningAlert();
                        String time;
                        // Hours and minutes are padded to two digits. For example, tHour 3 and
                        // tMin 5 show as 03:05, and tHour 12 and tMin 40 as 12:40.
                        if(activeTask.tHour < 10)
                           time= "0"+String.valueOf(activeTask.tHour)+":";
                        else
                           time= String.valueOf(activeTask.tHour)+":";
                        if(activeTask.tMin < 10)
                           time+="0"+String.valueOf(activeTask.tMin);
                        else
                           time+=String.valueOf(activeTask.tMin);

                        showCurrentRunning.setTask(activeTask.activityName,activeTask.projectName,activeTask.taskType,time);
                        showCurrentRunning.showAlert();
                        time = null;
                    }
            }
        }
    };

    ActionListener syncListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Runs the full sync every 15 minutes once loginResponse has started the timer.
            sync();
        }
    };

    //User session handlers begins
    
    /**
     * When user successfully logs off, session tokens and application caches are cleared
     */
    private void userLogoff(){
        // The in-memory session is torn down in an order that keeps late callbacks harmless. The
        // task map and the local database connection are not touched here.
        isSignout = true;
        token="";
        timesheetMap.clear();
        projectMap.clear();
        taskTypeMap.clear();
        projectTaskTypeMap.clear();
        // The timers stop before activeTask is cleared, so no later tick or reminder acts on a
        // half-ended session.
        syncTimer.stop();
        alertTimer.stop();
        connectionTimer.stop();
        estimateTimer.stop();
        activeTask = null;        
        Date cDate = new Date();
        now.setTime(cDate);
        // Removing OTLoggedUser drops the stored login reply, so getLoggedUser returns an empty
        // object afterwards.
        _pref.remove("OTLoggedUser");
        // Each open add or edit window is hidden and removed from the static map, so no window
        // from this session stays open.
        Iterator it = taskFrameMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            AddTaskFrame atf = (AddTaskFrame)entry.getValue();
            atf.setVisible(false);
            it.remove();
        }
        taskFrameMap.clear();
        // The tray shows the signed-out, stopped state before the main view switches to its logoff
        // screen.
        trayObj.setConnectionStatus(true, true);
        mainInstance.logoff();
    }  

    /*
     * Checks internet and server reachability 
     */
    private void checkConnection(){
        NetworkConnection connectionStatus=new NetworkConnection(this);
        connectionStatus.startProcess();
    }

    /**
     * For windows and mac user, enables software starts at bootup
     */
    private void setStartup(){
            // Adds or removes launch-at-login according to startup. Windows uses a per-user Run
            // value in the registry, Mac runs helper apps from the working folder, and any other
            // system is left alone. All failures are ignored, so the user never sees them.
            String osname=System.getProperty("os.name");
            if(startup){
                if(osname.startsWith("Windows")){
                    try{
                        String currentDir = System.getProperty("user.dir");
                        currentDir += File.separator + "OutputTime.exe";
                        // The /f switch overwrites any existing value, so running this at every
                        // start leaves one Run entry, pointing at the executable in the working
                        // directory.
                        String cmdd = "reg add HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\RUN /v JavaOutputTime /t REG_SZ /d \""+currentDir+"\" /f";
                        Runtime.getRuntime().exec(cmdd);
                    }catch(Exception e){
                    }
                }else if(osname.startsWith("Mac")){
                    try{
                        String path = new File("").getAbsolutePath();                       
                        // open -g launches the helper in the background without bringing it to the
                        // front.
                        Runtime.getRuntime().exec("open -g "+path+"/registerOpenatLogin");
                    }catch(Exception e){
                    }
                }
            }else{
                if(osname.startsWith("Windows")){
                    try{
                        Runtime.getRuntime().exec("reg delete HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\RUN /v JavaOutputTime /f");
                    }catch(Exception e){
                    }
                }else if(osname.startsWith("Mac")){
                   try{
                        String path = new File("").getAbsolutePath();
                        Runtime.getRuntime().exec("open -g "+path+"/unregisterOpenatLogin");
                    }catch(Exception e){
                    } 
                }
            }
    }

    /**
     * Access task type and projects from Web API
     */
    private void LoadProjectsandTaskTypes() {
        // The local cache is loaded first so the maps have content even if the server is
        // unreachable. The later server reply merges into the same maps.
        try {
            //Load the saved projects and task details if system failed to access internet
            loadProjectTaskTypes();

            requestProject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create system local folder for storing user settings and offline data
     * Operating systems considered include Windows, Mac, Linux
     * 
     * Windows: %AppData%/OutputTime
     * Mac: {user.home}/Library/Application Support/OutputTime
     * Linux: {user.home}/OutputTime
     * Unknown: {user.dir}/OutputTime
     */
    private void setDataFolder(){
        // Picks the per-OS data folder and makes sure it and its Profile subfolder exist. The
        // checks run in order, so any os.name containing WIN is treated as Windows before MAC or
        // NUX are tested, and unknown systems use the working directory.
        String OS = (System.getProperty("os.name")).toUpperCase();
        if (OS.contains("WIN")){
            dataPath = System.getenv("AppData") + File.separator + "OutputTime";
        }else if (OS.contains("MAC")){
            dataPath = System.getProperty("user.home") + "/Library/Application Support/OutputTime";
        }else if (OS.contains("NUX")){
            dataPath = System.getProperty("user.home") + File.separator + "OutputTime";
        }else
            dataPath = System.getProperty("user.dir") + File.separator + "OutputTime";

        // mkdir creates only the last level, so the parent folder has to exist already. A folder
        // that already exists is left as it is.
        new File(dataPath).mkdir();
        new File(dataPath+File.separator+"Profile").mkdir();
        // OTPath is read back when the profile photo is saved in setUserPhoto and loaded in
        // loginResponse.
        _pref.put("OTPath",dataPath);
    }

    /**
     * Create each user static local workspace for storing user settings and offline data.
     * User has default workspace of format username, if possible user workspace will be created with a unique user id format uiduserID_username
     */
    private void createUserWorkspace(){
        // Builds the folder the user's local database lives in. With user id 17 and name user1 the
        // folder is uid17_user1 under dataPath. With an empty id it is just user1, so two servers
        // with the same user name share a folder.
        String userId=getConnectedUserId();
        try{
            String path=dataPath+File.separator+getUserName();
            if(!userId.trim().equals(""))
                path=dataPath+File.separator+"uid"+userId+"_"+getUserName();
            new File(path).mkdir();
            // userPath is assigned only when no exception occurs, so a failure keeps the previous
            // value. loginResponse opens the local database at whatever path userPath holds.
            userPath = path;
        }catch(Exception e){
        }
        }
    
    /**
     * Supporting method to calculate the time spend in between two time inputs. This implementation uses date time variables
     * @param format for the time value e.g hh:mm
     * @param fromTime
     * @param toTime
     * @return time spend value for the inputs
     */
    private int[] computeDifference(SimpleDateFormat format,String fromTime,String toTime) {
        // Returns {hours, minutes, seconds} for toTime minus fromTime, with hours taken modulo 24.
        // For example, 09:15:20 AM to 11:40:05 AM gives {2, 24, 45}. Input that cannot be parsed
        // returns {0, 0, 0}.
        int[] timeDiff = new int[3];
        try {
            Date date1 = format.parse(fromTime);
            Date date2 = format.parse(toTime);

            // Both times are parsed without a date, so they fall on the same base day. A span
            // across midnight, or a reversed pair, gives a negative difference, and Java's % keeps
            // that sign in every part.
            long diff = date2.getTime() - date1.getTime();
            long diffMinutes = diff / (60 * 1000) % 60;
            long _diffHours = diff / (60 * 60 * 1000) % 24;
            long secs = diff / 1000 % 60;

            int hour = (int) _diffHours;
            int minute = (int) diffMinutes;
            int second = (int) secs;

            timeDiff[0] = hour;
            timeDiff[1] = minute;
            timeDiff[2] = second;
        } catch (Exception e) {
        }
        return timeDiff;
    }

    /**
     * Sets the time spend value for the currently running task
     * @param localTimesheetId
     */
    private void setRunningTaskTime(int localTimesheetId) {
        // Sums the intervals in the entry's time details to get the elapsed time. Closed intervals
        // are measured with minute precision, and the open one is measured up to now with seconds.
        // Entries not in the loaded map are ignored.
        if(timesheetMap.containsKey(localTimesheetId)){
            SimpleDateFormat format1 = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat format2 = new SimpleDateFormat("hh:mm:ss a");

            TimesheetEntry tsEntry = timesheetMap.get(localTimesheetId);
            int tHour = 0;
            int tMinute = 0;
            int second = 0;
            Iterator it = tsEntry.detailMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                TimeDetails detail = (TimeDetails) entry.getValue();
                String toTime = detail.toTime;
                // An empty toTime marks the open interval. Only that interval supplies the seconds
                // value, so closed intervals add whole minutes only.
                if(toTime.trim().equals("")){
                    toTime = format2.format(new Date());
                    int[] timeDiff=computeDifference(format2,detail.fromTime,toTime);
                    tHour+=timeDiff[0];
                    tMinute+=timeDiff[1];
                    second =  timeDiff[2];
                }else{
                    int[] timeDiff=computeDifference(format1,detail.fromTime,toTime);
                    tHour+=timeDiff[0];
                    tMinute+=timeDiff[1];
                }
            }
            // Extra minutes carry into hours. For example, closed intervals of 0:50 and 0:25 give
            // tMinute 75, which becomes tHour 1 and tMin 15.
            int hr =  tMinute/60;
            tHour+=hr;
            tMinute = tMinute%60;

            tsEntry.tHour=tHour;
            tsEntry.tMin=tMinute;
            if(second <0)
                second=0;
            tsEntry.sec = second;
        }
    }

    /**
     * Loads the time detail values for the corresponding local task ID
     * @param tsEntry
     */
    private void getTaskDetails(TimesheetEntry tsEntry) {
        // Rebuilds the entry's detailMap from the local database, keyed by the local detail id
        // td_id. A row that fails to read is skipped, and the result set is closed in every case.
        tsEntry.detailMap.clear();
        ResultSet rs1 = odb.getTaskDetailsFromDB(tsEntry.localTimesheetId);
        try {
            while (rs1.next()) {
                try {
                    int localId = rs1.getInt("td_id");
                    TimeDetails detail = new TimeDetails();
                    detail.timeSheetDetailId = rs1.getInt("time_sheet_detail_id");
                    detail.localDetailId = localId;
                    detail.isProgress = rs1.getInt("is_progress");
                    detail.fromTime = rs1.getString("from_time");
                    detail.toTime = rs1.getString("to_time");
                    tsEntry.detailMap.put(localId, detail);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {                    
        } finally {
            try {
                rs1.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * API call to get the Timesheet task for the inputed date
     * @param cDate to in yyyy-MM-dd format
     * @param url
     * @param previousSync flag to specify whether it is synchronizing current task or not
     */
    private void requestSync(String cDate,String url,boolean previousSync) {
        // Spaces in the URL become %20 so the path stays valid. No other characters are encoded.
        url = url.replaceAll(" ", "%20");
        // The sync date and previousSync flag are stored on the request, matching the syncDate and
        // previousSync parameters that syncTaskFromWeb receives.
        OutputRequest rp = new OutputRequest(url,CODE.TASK_SYNC, token, this);
        rp.setSyncDate(cDate);
        rp.setPreviousSync(previousSync);
        rp.startProcess();
    }

    /**
     * Check the task modification, if any local changes are not uploaded to the server send to the server
     */
    private void syncTaskToWeb() {
        // Collects every locally changed entry, with its time details, into one JSON array and
        // posts it to the server. The in-memory sync status of each loaded entry is cleared along
        // the way. This is the second half of a sync and runs after syncTaskFromWeb has merged the
        // server's changes.
        try {
            ResultSet rs  = odb.getSyncTasks();
            JSONArray ja = new JSONArray();
            if(rs!=null){
                while (rs.next()) {
                    JSONObject ob = new JSONObject();
                    int timesheetid = rs.getInt("time_sheet_id");
                    ob.put("activity_name", rs.getString("activity_name"));
                    ob.put("entry_date", rs.getString("entry_date"));
                    ob.put("hours", rs.getString("hours"));
                    ob.put("project_id", String.valueOf(rs.getInt("project_id")));
                    ob.put("task_type_id", String.valueOf(rs.getInt("task_type_id")));
                    ob.put("project_task_id", String.valueOf(rs.getInt("project_task_id")));
                    ob.put("time_sheet_id", String.valueOf(timesheetid));
                    ob.put("notes", rs.getString("notes"));
                    ob.put("estimated_hours", rs.getString("estimated_hours"));
                    ob.put("is_billable", String.valueOf(rs.getInt("is_billable")));
                    ob.put("is_progress", String.valueOf(rs.getInt("is_progress")));
                    ob.put("invoice_id", rs.getString("invoice_id"));
                    ob.put("approved_by", rs.getString("approved_by"));
                    ob.put("approval_status", rs.getString("approval_status"));
                    ob.put("syn_status", rs.getString("syn_status"));

                    // The local id goes into each item. localTaskSync reads an id field from every
                    // reply item to find the local row to update.
                    int localTimeSheetId =Integer.parseInt(rs.getString("id"));
                    ob.put("id", localTimeSheetId);

                    ResultSet rs1 = odb.getTaskDetailsFromDB(localTimeSheetId);
                    JSONArray jad = new JSONArray();
                    try {
                        while (rs1.next()) {
                            try {
                                String from = rs1.getString("from_time");
                                // Detail rows with a blank from_time are left out of the upload.
                                if(!from.trim().equals("")){
                                    JSONObject objd = new JSONObject();
                                    objd.put("time_sheet_id", timesheetid);
                                    objd.put("time_sheet_detail_id", String.valueOf(rs1.getInt("time_sheet_detail_id")));
                                    objd.put("from_time", from);
                                    objd.put("to_time", rs1.getString("to_time"));
                                    objd.put("hours", rs1.getString("hours"));
                                    objd.put("is_progress", String.valueOf(rs1.getInt("is_progress")));
                                    jad.add(objd);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            rs1.close();
                        } catch (Exception e) {
                        }
                    }
                    // The details key is added only when at least one detail row qualified.
                    if (!jad.isEmpty()) {
                        ob.put("details", jad);
                    }
                    ja.add(ob);
                    // Loaded entries have their pending marker cleared and their panel redrawn, so
                    // the grid stops showing them as unsynced.
                    if(timesheetMap.containsKey(localTimeSheetId)){
                        TimesheetEntry tsEntry = timesheetMap.get(localTimeSheetId);
                        tsEntry.syncStatus = "";
                        tsEntry.reload();
                    }
                }
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
            // The database sync status is updated only after all rows are read and the result set
            // is closed, and before the upload request starts.
            odb.updateSyncStatus();
            OutputRequest rp=new OutputRequest(getOutputDomain()+"/index.php/api/v1/time_entries/sync_changes",CODE.TASK_LOCAL_SYNC, token, this,ja);
            rp.startProcess();
        } catch (Exception ex) {
        }
    }

    /**
     * Gets user settings from local database
     */
    private void loadSettings(){
        // Reads the stored settings into fields and then applies them. AutoPause True uses the
        // stored interval, no stored value turns auto pause on with 5 minutes, and any other value
        // turns it off. Both enabled cases start the heartbeat timer.
        autoPause=false;
        String temp=odb.getSettingValue("AutoPause");
        //if settings are not found, enable autosettings as default
        if(temp!=null){
            if(temp.trim().equals("True")){
                autoPause=true;
                setExitTimer(true);
                temp=odb.getSettingValue("AutoInterval");
                pauseInterval=Integer.parseInt(temp);
            }
        } else{
            autoPause=true;
            setExitTimer(true);
            pauseInterval=5;
        }
        // SystemIdle is created once and reused across logins, so later calls only change its
        // threshold or stop it.
        if(idle == null)
            idle = new SystemIdle(this);

        if(autoPause){
            idle.setTime(pauseInterval);
            idle.startIdle();
        }
        else
            idle.stopIdle();

        // Startup, ExitStop and Notify change only when a stored value exists. Otherwise each
        // keeps its current field value.
        temp=odb.getSettingValue("Startup");
        if(temp !=null){
            if(temp.trim().equals("True"))
                startup = true;
            else
                startup = false;
        }

        temp=odb.getSettingValue("ExitStop");
        if(temp !=null){
            if(temp.trim().equals("True")){
                taskStopSetting = true;
                // Stop-on-exit also needs the heartbeat, so the exit timer starts here even when
                // auto pause is off.
                setExitTimer(true);
            }
            else
                taskStopSetting = false;
        }
        temp=odb.getSettingValue("Notify");
        if(temp!=null){
            if(temp.trim().equals("True"))
                notify = true;
            else
                notify = false;
        }

        // A running id of 1 or more means the local database still has an entry in progress from
        // the last run.
        int runningTaskId=odb.getRunningTaskId();
        boolean isRunning=false;
        if(runningTaskId>=1)
            isRunning=true;

        // Automatically pause the last running timer
        if(autoPause || (taskStopSetting && isRunning)){
            // Closes a run left open by the last session at its last heartbeat time. With
            // stop-on-exit this happens whenever the heartbeat names the running entry. With auto
            // pause it happens only when the heartbeat is older than the idle threshold. A missing
            // heartbeat makes split fail, and the empty catch absorbs it, so nothing is stopped.
            try{
                String entry=odb.getSettingValue("LastRunDateTime");
                String[] split=entry.split("_");
                int localTaskId=Integer.parseInt(split[0].trim());
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                // split[1] is the date and split[2] the 12-hour time with its marker. Joining them
                // with a space restores the format the heartbeat was written in.
                Date date1=format.parse(split[1]+" "+split[2]);

                Date date2 = new Date();
                long diff=date2.getTime()-date1.getTime();
                // The gap is split into a minute part and whole hours. For example, a gap of 1 h
                // 02 min gives diffHours 1 and diffMin 2, and a gap of 7 min gives 0 and 7. With
                // pauseInterval 5, both cases stop the task, as does a gap of a day and 3 min.
                long diffMin = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000);

                //Stop the running task if exit only option is set
                if(taskStopSetting && localTaskId==runningTaskId)
                    odb.stopRunningTask(localTaskId, split[1].trim(),split[2].trim());
                else if(autoPause)
                    if((diffMin>pauseInterval || diffHours>=1) && localTaskId==runningTaskId)
                        odb.stopRunningTask(localTaskId, split[1].trim(),split[2].trim());                
                // A heartbeat that has closed its run is removed, so it cannot close a later run
                // of the same entry.
                if(odb.getRunningTaskId()!=runningTaskId)
                    odb.removeSetting("LastRunDateTime");
            }catch(Exception e){}
        }
    }

    /**
     * To automatically stop the running timer on application exit. Should be enable when 'Pause Timer on' or
     * 'Stop Timer on exit' settings are enabled.
     * It is Disabled by default. To enable it, call this method with true.
     * @param start
     */
    private void setExitTimer(boolean start) {
        // Starting is skipped when the timer already runs. Stopping also removes the heartbeat, so
        // an old one cannot close a later run at the next login.
        if(start){
            if(!exitTimer.isRunning())
                exitTimer.start();
        }else{
            exitTimer.stop();
            odb.removeSetting("LastRunDateTime");
        }
    }

    /**
     * The window position persists in preferences, and a fresh profile places the form at 0,0.
     */
    public void setFormPosition(int formX, int formY) {
            _pref.putInt("OTFormX", formX);
            _pref.putInt("OTFormY", formY);
    }

    public int getFormXPosition() {
            return _pref.getInt("OTFormX", 0);
    }

    public int getFormYPosition() {
            return _pref.getInt("OTFormY", 0);
    }

    public void clearTaskMap() {
            taskMap.clear();
    }

     /**
     * Loads all the tasks assigned to the user, from local DB
     */
    public void loadMyTask() {
            // The task map is emptied before odb reloads assigned tasks from the local database.
            // odb is handed this instance for the reload.
            clearTaskMap();
            odb.loadMyTask(this);
    }

    /**
     * Checks whether time sheet window is visible or not
     * False if time sheet window is not visible e.g User is in Task window
     * @return true if time sheet window is visible
     */
    public boolean isTimesheetVisible() {
            return tsVisible;
    }

    public void setTimesheetVisible(boolean tsVisible) {
            this.tsVisible = tsVisible;
    }

    //User session handlers ends here
    
    /**
     * Shows notification alert when no task is running.
     * Shown only when notifications are enabled and the user is signed in
     */
    public void showNotStartedAlert(){
       // Shows one not-started reminder at a time, only when nothing is running. The static
       // notStartedFlag blocks repeats until hideAlert clears it. The entry offered is the active
       // one, or else the most recently modified one.
       if(notify && !isSignout){
          try {
			if(activeTask==null || !activeTask.isTSRunning()){
                             if(!AlertTask.notStartedFlag){
                                 // isSignout is false at this point, so the tray shows a signed-in
                                 // session with nothing running.
                                 setConnectionStatus(isSignout, true);
                                 AlertTask.notStartedFlag=true;

                                 TimesheetEntry tsEntry = null;
                                 // With no active entry, the most recently modified entry is
                                 // offered. The loaded map's copy is preferred so the reminder
                                 // acts on the same object the grid shows.
                                 if(activeTask==null){
                                    TimesheetEntry ts=getLastModifiedTask(false);
                                    if(ts!=null){
                                        if(timesheetMap.containsKey(ts.localTimesheetId))
                                            tsEntry=timesheetMap.get(ts.localTimesheetId);
                                        else
                                            tsEntry=ts;
                                    }else
                                        tsEntry=ts;
                                 }else{
                                    if(timesheetMap.containsKey(activeTask.localTimesheetId))
                                        tsEntry=timesheetMap.get(activeTask.localTimesheetId);
                                 }

                                 if(notStartedAlert==null){
                                     if(tsEntry!=null){
                                        this.notStartedAlert=new AlertTask(true,this);
                                        notStartedAlert.setTaskNotStarted(tsEntry);
                                        notStartedAlert.showAlert();
                                     }
                                 }
                                 else{
                                     // When no entry can be chosen, the earlier reminder window is
                                     // shown again unchanged.
                                     if(tsEntry!=null){
                                        notStartedAlert=new AlertTask(true,this);
                                        notStartedAlert.setTaskNotStarted(tsEntry);
                                     }
                                     notStartedAlert.setVisible(true);
                                 }
                             }
			}
          }catch(Exception e){
            e.printStackTrace();
         }
       }
    }

    /**
     * Function to update the total time spend value in Main form
     * @return total time spend as a string
     */
    public String fetchTotalTime(){
       // Adds up hours and minutes across the loaded entries, then carries the minutes. For
       // example, 1:45 and 2:30 give 3 hours and 75 minutes, shown as 4:15. Hours are not padded,
       // and an empty map gives 0:00.
       int totHour = 0;int totMin=0;
       if(!timesheetMap.isEmpty()){
           Iterator it = timesheetMap.entrySet().iterator();
           while (it.hasNext()) {
              Map.Entry entry = (Map.Entry)it.next();
              TimesheetEntry te = (TimesheetEntry)entry.getValue();
              totHour+=te.tHour;
              totMin+=te.tMin;
            }
       }

       int hours = totMin / 60; //since both are ints, you get an int
       int minutes = totMin % 60;
       totHour+=hours;

       String temp1 = String.valueOf(totHour);
       if(minutes < 10)
           temp1+=":0"+minutes;
       else
           temp1+=":"+minutes;
       return temp1;
    }

    /**
     * Moving the shown day does not reload anything, so callers load the new day themselves.
     */
    public void increaseCalendarDate(int count) {
        now.add(Calendar.DATE, count);
    }

    public void decreaseCalendarDate(int count) {
        now.add(Calendar.DATE, -count);
    }

    public void setNow(Date date) {
        now.setTime(date);
    }

    /**
     * Checks the OS support for system tray
     * @return true if installed OS has support for system tray
     */
    public boolean isTraySupport() {
            return isTraySupport;
    }

    /**
     * Load projects
     * Load task types
     * Load project task type mapping
     *
     * This method is called for loading app content from local db
     * Or when user couldn't able to access server
     */
    public void loadProjectTaskTypes() {
            // The three maps are cleared and then replaced by new maps from odb. Any caller still
            // holding a map returned earlier by fetchProjects and similar methods sees it emptied,
            // not refreshed.
            projectMap.clear();
            taskTypeMap.clear();
            projectTaskTypeMap.clear();
            projectMap = odb.getProjectsFromDB();
            taskTypeMap = odb.getTaskTypesFromDB();
            projectTaskTypeMap = odb.getProjectTaskTypeFromDB();
    }

    /**
     * Check whether a task of a previous day is running, if yes synchronize that day with the server
     */
    public void syncPreviousRunningTask() {
        // If the active entry belongs to an earlier day, pulls that day from the server with
        // previousSync set. The reply can then close the entry if it was stopped on another
        // device. A date that fails to parse skips the request.
        if (activeTask != null) {
            if (activeTask.isPreviousTimesheetRunning()) {
                setSyncIcon(true, true);
                try {
                    Calendar tsEntryDate = Calendar.getInstance();
                    Date dateObj = new SimpleDateFormat("yyyy-MM-dd").parse(activeTask.entryDate);
                    tsEntryDate.setTime(dateObj);
                    // The latest server update time stored for that day is added to the URL, so
                    // the request asks only for changes after it.
                    String url = getOutputDomain() + "/index.php/api/v1/time_entries/modified/" + activeTask.entryDate + "/" + odb.getMaxServerUpdatedDateTime(tsEntryDate);
                    requestSync(activeTask.entryDate, url, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the sync icon on and asks the server for the user's assigned task list.
     */
    public void taskRequest(){
            setSyncIcon(true, true);
            OutputRequest rp=new OutputRequest(getOutputDomain()+"/index.php/api/v1/tasks/listing", CODE.TASK_REQUEST, token, this);
            rp.startProcess();
    }

    public String getCompanyName(){
       return _pref.get("OTCompanyName", "");
    }

    public HashMap<Integer, TaskEntry> getTaskMap() {
             return taskMap;
    }

    /**
     * Called when user clicks on submit time sheet. On success it will show a dialog to user
     * Submit timesheet to server for approval.
     * This action will be visible to user only when Time sheet approval setting is enabled
     */
    public void SubmitTimeSheet(){
        // Submits the shown day's timesheet for approval. Only the exact reply submitted counts as
        // success.
        if(!isNetConnected){
            JOptionPane.showMessageDialog(null, "No Network Connection!", "Output Time", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String response="";           
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("date", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime())));
            String url = getOutputDomain()+"/index.php/api/v1/time_entries/submit";

            // The post runs on the calling thread, which is usually the event thread, and blocks
            // until the server answers.
            response = new HttpConnection().httpPostRequest(url, nameValuePairs, getToken());
            if(response.equals("submitted")){ // the explicit check is needed to check whether web End requests did not returns eny error else part is executed
                JOptionPane.showMessageDialog(null, "submitted!","Output Time",JOptionPane.INFORMATION_MESSAGE);
            }
            else{
                    // Any other reply is shown only when it is a JSON object with a message key.
                    // Other text is ignored.
                    Object jsonObject = JSONValue.parse(response);
                    if (jsonObject instanceof JSONObject) {
                        JSONObject obj =(JSONObject) jsonObject;
                        if(obj.containsKey("message")){
                            JOptionPane.showMessageDialog(null, obj.get("message"),"Output Time",JOptionPane.ERROR_MESSAGE);
                        }
                    }
            }
  }
 
    @Override
    public boolean isTaskRequired() {
        return taskRequired;
    }
    
    @Override
    public boolean isRailwayFormat() {
        return isRailwayFormat;
    }

    /**
     * Timer.start is skipped while the timer runs, so the 20 seconds count from the first call,
     * not the latest.
     */
    @Override
    public void startSyncStatusTimer() {
        if(!syncStatusTimer.isRunning())
            syncStatusTimer.start();
    }

    @Override
    public void stopSyncStatusTimer(){
        syncStatusTimer.stop();
    }

    /**
     * protocol and domainName are joined directly, so any separator between them must already be
     * part of one of the two values.
     */
    @Override
    public String getOutputDomain() {
        return protocol+domainName;
    }

    @Override
    public TimesheetEntry getLastModifiedTask(boolean isImport) {
        return odb.getLastModifiedTask(this, isImport);
    }

    @Override
    public void showImportPopup(int x,int y) {
         // The popup is created lazily and placed at the main form's position plus the given
         // offsets. For example, a form at 100,200 with x 10 and y 20 puts the 300 by 200 popup at
         // 110,220.
         if(importTimesheet == null)
             importTimesheet = new ImportPopup(this);
         
         int formX=mainInstance.getFormX();
         int formY=mainInstance.getFormY();
         formX+=x;formY+=y;

         importTimesheet.setBounds(formX, formY, 300, 200);
         importTimesheet.setVisible(true);
    }

    @Override
    public void closeImportPopup() {
        // The popup is dropped after hiding, so the next showImportPopup builds a fresh one.
        if(importTimesheet != null){
            importTimesheet.setVisible(false);
            importTimesheet = null;
        }
    }

    @Override
    public List loadTasksFromDB(String cDate, boolean isLoad) {
        // Has two modes. With isLoad, it replaces timesheetMap with the day's entries, loads their
        // details, computes the running entry's elapsed time, adds a panel per entry and returns
        // null. Without isLoad, it returns new copies dated today that carry no ids, hours or
        // details.
        List<TimesheetEntry> tsList = null;
        if (isLoad) {
            timesheetMap.clear();
        }else
            tsList =  new ArrayList<>();

        ResultSet rs = odb.getTasksFromDB(cDate);
        String activityName, projectName, taskType, invoiceId, approval, approveBy, entryDate, notes, syncStatus, projectCode,hour, estimateHour;
        int isBillable, isProgress, taskTypeId, projectId, localTimesheetId, taskId, projectTaskId;
        long lastupdateddate,clientLastUpdated;
        Color projectColor;

        if (rs != null) {
            try {
                // Keeps the last row marked in progress. Elapsed time is then computed for that
                // entry only.
                int currentRunningTaskId = -1;
                while (rs.next()) {
                    localTimesheetId = rs.getInt("id");
                    taskId = rs.getInt("time_sheet_id");
                    activityName = rs.getString("activity_name");
                    projectName = rs.getString("project_name");
                    projectCode = "";
                    // For "ABC-Website" the code becomes "ABC-" and the name becomes "Website".
                    // The text after the first hyphen is kept whole as the name, so "A-B-C" gives
                    // "A-" and "B-C", and "ABC-" gives an empty name.
                    if (projectName.contains("-")) {
                        // The limit of 2 keeps any later hyphens in the name.
                        String[] spl = projectName.split("-", 2);
                        projectName = spl[1].trim();
                        projectCode = spl[0] + "-";
                    }
                    taskTypeId = rs.getInt("task_type_id");
                    taskType = rs.getString("name");
                    projectId = rs.getInt("project_id");
                    notes = rs.getString("notes");
                    entryDate = rs.getString("entry_date");
                    hour = rs.getString("hours");
                    isBillable = rs.getInt("is_billable");
                    isProgress = rs.getInt("is_progress");
                    invoiceId = rs.getString("invoice_id");
                    approval = rs.getString("approval_status");
                    approveBy = rs.getString("approved_by");
                    projectTaskId = rs.getInt("project_task_id");
                    lastupdateddate = rs.getLong("ser_last_updated_date");
                    clientLastUpdated=rs.getLong("cli_last_updated_date");
                    String projectColor1 = rs.getString("project_color");
                    syncStatus = "";
                    // Each of these columns is read in its own try, so a row lacking them still
                    // loads with an empty value.
                    try {
                        syncStatus = rs.getString("syn_status");
                    } catch (Exception e) {
                    }

                    estimateHour = "";
                    try {
                        estimateHour = rs.getString("estimated_hours");
                    } catch (SQLException e) {
                    }
                    if (isProgress == 1) {
                        currentRunningTaskId = localTimesheetId;
                    }

                    TimesheetEntry tsEntry = new TimesheetEntry(this);
                    // Load mode keeps the database ids, hours, sync marker and timestamps. Copy
                    // mode leaves all of these unset and dates the copy today.
                    if (isLoad) {
                        tsEntry.localTimesheetId = localTimesheetId;
                        tsEntry.timeSheetId = taskId;
                        tsEntry.hour = hour;
                        tsEntry.isProgress = isProgress;
                        tsEntry.estimateHour = estimateHour;
                        tsEntry.syncStatus = syncStatus;
                        tsEntry.entryDate = entryDate;
                        tsEntry.lastupdateddate = lastupdateddate;
                        tsEntry.clientLastUpdated = clientLastUpdated;
                    } else {
                        entryDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        tsEntry.entryDate = entryDate;
                    }

                    tsEntry.activityName = activityName;
                    tsEntry.projectName = projectName;
                    tsEntry.projectCode = projectCode;
                    tsEntry.taskTypeId = taskTypeId;
                    tsEntry.taskType = taskType;
                    tsEntry.projectId = projectId;
                    tsEntry.notes = notes;
                    tsEntry.isBillable = isBillable;
                    tsEntry.invoiceId = invoiceId;
                    tsEntry.approval = approval;
                    tsEntry.approveBy = approveBy;
                    tsEntry.projectTaskId = projectTaskId;
                    tsEntry.projectColor = hexToColor(projectColor1);
                    // The task number is filled only when the linked task is already in taskMap,
                    // so loadMyTask has to run first for it to appear.
                    if (taskMap.containsKey(projectTaskId)) {
                        TaskEntry tEntry = taskMap.get(projectTaskId);
                        tsEntry.taskNumber = tEntry.taskNumber;
                    }
                    tsEntry.setLocalTimesheetId();
                    tsEntry.convertHour();

                    if (isLoad)
                        timesheetMap.put(localTimesheetId, tsEntry);
                    else
                        tsList.add(tsEntry);
                }

                // Load time details, then set running task time
                if (isLoad) {
                    // Details are loaded after every row has been read, and before
                    // setRunningTaskTime, which sums them.
                    for (Map.Entry entry : timesheetMap.entrySet()) {
                        TimesheetEntry tsEntry = (TimesheetEntry) entry.getValue();

                        // load all the time details
                        getTaskDetails(tsEntry);
                    }
                }

                // Local ids start from 1, so a value above 0 means a running row was found.
                if (currentRunningTaskId > 0 && isLoad) {
                    setRunningTaskTime(currentRunningTaskId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rs.close();
                } catch (Exception e) {
                }
                activityName = null;
                projectName = null;
                projectCode = null;
                taskType = null;
                invoiceId = null;
                approval = null;
                approveBy = null;
                entryDate = null;
                notes = null;
                syncStatus = null;
                estimateHour = null;
                hour = null;
                projectColor = null;
            }
        }
        // Panels are added in the map's iteration order, not in the order the rows came from the
        // database.
        if (isLoad) {
            Iterator it = timesheetMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TimesheetEntry tsEntry = (TimesheetEntry) entry.getValue();
                ItemPanel ip = new TimesheetPnl(tsEntry);
                mainInstance.addTask(ip);
            }
        }
        return tsList;        
    }

    @Override
    public void TSNotificationAlert(boolean isStart) {
            // true starts the ten-minute not-started check if it is not already pending. false
            // hides any reminder and cancels the pending check.
            if(isStart){
               if(!estimateTimer.isRunning())
                 estimateTimer.start();
            }else{
               hideAlert();
               estimateTimer.stop();
            }
    }

    /**
     * When user delete timesheet, a request is sent to server. If server confirms delete then it will remove from local database
     * @param timeSheetId primary key of the timesheet from server
     */
    @Override
    public void deleteRequest(int timeSheetId){
        // Asks the server to delete the entry with this server id. The id is also stored on the
        // request, matching the timesheetId parameter of deleteTask, which removes the local row
        // once the server confirms.
        String url = getOutputDomain()+"/index.php/api/v1/time_entries/delete/"+timeSheetId;
        OutputRequest rp = new OutputRequest(url,CODE.TASK_DELETE, token, this);
        rp.setTimesheetId(timeSheetId);
        rp.startProcess();
    }

    /**
     * Helps to continue a paused task
     */
    @Override
    public void tsContinue() {
            // Restarts the entry named by pauseId, but only when that entry is in the loaded day.
            // Otherwise nothing happens.
            if (timesheetMap.containsKey(pauseId)) {
                TimesheetEntry tsEntry = timesheetMap.get(pauseId);
                tsEntry.onStart(true);
            }
    }

    /**
     * Helps to pause a currently running task
     */
    @Override
    public boolean tsStop(boolean isIdle) {
        // Returns true only when the active entry is in the loaded map and its stop was started.
        // exitForm uses this result to decide whether to wait for the upload.
        boolean isStop = false;
        if (activeTask != null) {
            int tsId = activeTask.localTimesheetId;

            if (timesheetMap.containsKey(tsId)) {
                isStop = true;
                TimesheetEntry tsEntry = timesheetMap.get(tsId);
                tsEntry.onStop(true, true, isIdle);
            }
        }

        return isStop;
    }

    @Override
    public int getFormX() {
        return mainInstance.getFormX();
    }

    @Override
    public int getFormY() {
        return mainInstance.getFormY();
    }

    @Override
    public int getFormWidth() {
        return mainInstance.getFormWidth();
    }

    @Override
    public int getFormHeight() {
            return mainInstance.getFormHeight();
    }

    /**
     * Launch the output browser
     */
    @Override
    public void openOutputURL() {
        // The browser opens domainName alone, without the protocol prefix.
        String url = domainName;
        String osName = System.getProperty("os.name");
        try {
            if (osName.startsWith("Mac OS")) {
                // Reflection means the FileManager class needs to exist only when this runs on a
                // Mac.
                Class fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
                openURL.invoke(null, new Object[] { url });
            } else if (osName.startsWith("Windows")) {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            } else {
                // On other systems, each browser name is probed with which, in order, and the
                // first one found is launched. If none is found, an exception is raised and the
                // catch shows its message.
                String[] browsers = { "mozilla", "firefox", "opera", "konqueror", "epiphany", "gnome-open", "netscape" };
                String browser = null;
                for (int count = 0; count < browsers.length && browser == null; count++)
                    if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0)
                        browser = browsers[count];
                if (browser == null)
                    throw new Exception("Could not find web browser");
                else
                    Runtime.getRuntime().exec(new String[] { browser, url });
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
        }
    }

    @Override
    public int getAutoPauseInterval() {
        return pauseInterval;
    }

    @Override
    public boolean getAutoPauseSetting() {
        return autoPause;
    }

    @Override
    public void showIdleAlert(){
        // Running is judged by isProgress here. The alert is created once, and another is not
        // shown until closeIdleAlert clears autoPass.
        boolean isRunning=false;
        if(activeTask!=null)
           if(activeTask.isProgress==1)
               isRunning=true;
        if(autoPass==null && isRunning && activeTask!=null){
            autoPass=new AlertTask(false,this);
            autoPass.setIdleAlert();
            autoPass.showAlert();
        }
    }

    @Override
    public void closeIdleAlert(){
        if(autoPass!=null){
            autoPass.setVisible(false);
            autoPass=null;
        }
    }

    @Override
    public void openSettings() {
        // The settings form is built once and reused until closeSettings drops it.
        if(settingInstance == null){
        ImageIcon img = new ImageIcon(getClass().getResource("/Image/setting.png"));
             settingInstance=new SettingForm(img,this);
             settingInstance.setVisible(true);
        }else
            settingInstance.setVisible(true);
    }

    /**
     * Function to convert hex color string to java.Color
     * @param projectColor
     * @return java.Color
     */
    @Override
    public Color hexToColor(String projectColor) {
        // Reads the first six hex digits after the #. For example, #1A2B3C gives red 26, green 43,
        // blue 60. Null or text without # gives black, and fewer than six digits throws.
        if (projectColor != null && projectColor.startsWith("#")) {
            String temp = projectColor.substring(1, projectColor.length());
            int[] ret = new int[3];
            for (int i = 0; i < 3; i++) {
                ret[i] = Integer.parseInt(temp.substring(i * 2, i * 2 + 2), 16);
            }
            Color c = new Color(ret[0], ret[1], ret[2]);
            return c;
        }
        return Color.black;
    }
    
    @Override
    public TaskEntry getMyTask(int projectTaskId) {
        if (taskMap.containsKey(projectTaskId))
            return taskMap.get(projectTaskId);
        return null;
    }

    @Override
    public void putMyTask(TaskEntry tEntry) {
        // The task is mirrored into activityMap, which is created on first use. Both maps are
        // keyed by the entry's project task id.
        int taskId = tEntry.tsEntry.projectTaskId;
        TaskActivity activity = new TaskActivity();
        activity.setName(tEntry.taskName);
        activity.setTaskTypeId(tEntry.tsEntry.taskTypeId);
        activity.setBillable(tEntry.tsEntry.isBillable);
        activity.setTaskId(taskId);
        activity.setProjectId(tEntry.tsEntry.projectId);
        activity.setTaskNumber(String.valueOf(tEntry.taskNumber));
        if (activityMap == null) {
            activityMap = new HashMap<>();
        }
        activityMap.put(taskId, activity);

        taskMap.put(tEntry.tsEntry.projectTaskId, tEntry);
    }

    @Override
    public void sync() {
        // The previous-day pull starts first, then the shown day's pull. Both requests can be in
        // flight at once.
        setSyncIcon(true,true);
        syncPreviousRunningTask();
        try {
            String cDate = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
            // A clone is passed so nothing odb does to the Calendar can move the shown day.
            String serverupdateddate=odb.getMaxServerUpdatedDateTime((Calendar)now.clone());
            String url = getOutputDomain() + "/index.php/api/v1/time_entries/modified/" + cDate + "/" + serverupdateddate;
            requestSync(cDate,url,false);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    @Override
    public void requestProject() {
        String url=getOutputDomain()+"/index.php/api/v1/time_entries/projects";
        OutputRequest rp=new OutputRequest(url,CODE.LOAD_PROJECTS, token, OutputProcess.this);
        rp.startProcess();
    }


    @Override
    public HashMap<Integer, TaskActivity> getTSActivity() {
            return activityMap;
    }

    @Override
    public Calendar getNow() {
            return now;
    }

    @Override
    public HashMap<Integer, TimesheetEntry> getTimesheetMap() {
            return timesheetMap;
    }

    @Override
    public void hideRunningAlert() {
            if(showCurrentRunning!=null){
                    showCurrentRunning.setVisible(false);
                    showCurrentRunning=null;
            }
    }

    @Override
    public void hideAlert() {
        // The tray's stopped flag is set to the opposite of whether the active entry runs.
        // notStartedFlag is reset so a later showNotStartedAlert can appear again.
        boolean isRunning=true;
        if(activeTask==null)
            isRunning=false;
        else
            isRunning = activeTask.isTSRunning();
        
        setConnectionStatus(isSignout,!isRunning);
        if(notStartedAlert!=null){
            AlertTask.notStartedFlag=false;
            notStartedAlert.hideAlert();
            notStartedAlert=null;
        }
    }

    @Override
    public void showMainForm(){
            // Any running alert is closed first. Switching always-on-top on and then off raises
            // the window above others. If that is not supported, the window is minimised and then
            // restored instead.
            if(showCurrentRunning!=null){
                showCurrentRunning.setVisible(false);
                showCurrentRunning=null;
            }
            try{
                OutputTime.mForm.setAlwaysOnTop( true );
            }catch(Exception e){
                OutputTime.mForm.setExtendedState(Frame.ICONIFIED);
            }
            OutputTime.mForm.setExtendedState(Frame.NORMAL);
            OutputTime.mForm.setVisible(true);
        try{
                OutputTime.mForm.setAlwaysOnTop( false );
            }catch(Exception e){}
    }

    @Override
    public void startPreviousDayTask(TimesheetEntry previousEntry) {
        // Continues an earlier day's work as a new entry dated today and marked running. The
        // server id and local id are not copied, so it is stored as a new row, and the view moves
        // to today.
        Date now = new Date();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(now);
        TimesheetEntry tsEntry = new TimesheetEntry(this);

        tsEntry.saveStart = true;
        tsEntry.syncFlag = false;
        tsEntry.activityName = previousEntry.activityName;
        tsEntry.projectName = previousEntry.projectName;
        tsEntry.projectCode = previousEntry.projectCode;
        tsEntry.taskTypeId = previousEntry.taskTypeId;
        tsEntry.taskType = previousEntry.taskType;
        tsEntry.projectId = previousEntry.projectId;
        tsEntry.notes = previousEntry.notes;
        tsEntry.entryDate = currentDate;
        tsEntry.isBillable = previousEntry.isBillable;
        tsEntry.isProgress = 1;
        tsEntry.invoiceId = previousEntry.invoiceId;
        tsEntry.approval = previousEntry.approval;
        tsEntry.approveBy = previousEntry.approveBy;
        tsEntry.projectTaskId = previousEntry.projectTaskId;
        tsEntry.lastupdateddate = previousEntry.lastupdateddate;
        tsEntry.estimateHour = previousEntry.estimateHour;
        tsEntry.projectColor = previousEntry.projectColor;
        tsEntry.updateClientLastUpdateTime();
        // The local now shadows the field, so this.now is the field. It moves to today before
        // addNewTask compares dates, which lets the new entry reach the grid when the timesheet
        // page is visible.
        this.now.setTime(now);
        addNewTask(tsEntry);
        mainInstance.setCalendar(now);
    }

    /**
     * Updates the connection and running status shown by the tray
     */
    @Override
    public void setConnectionStatus(boolean logoff, boolean isStop) {
        trayObj.setConnectionStatus(logoff, isStop);
    }

    @Override
    public void exitForm() {
            // YES_OPTION and OK_OPTION share the same value, so this tests for Yes. With
            // stop-on-exit and a running entry, the stop is started and exit waits for the upload
            // when online. Offline, or with nothing to stop, the process ends now.
            int n = JOptionPane.showConfirmDialog(null,"Are you sure to exit from OutputTime?","OutputTime",JOptionPane.YES_NO_OPTION);
            if(n==JOptionPane.OK_OPTION){
              boolean flag=false;
              if(activeTask!=null && taskStopSetting && activeTask.isTSRunning()){
                  boolean isStop=tsStop(false);
                  if(!isStop)
                      System.exit(0);
                  else{
                      flag=true;
                      exitFlag=true;
                  }
              }

              // A stopped entry is uploaded first; the sync reply ends the process through exitFlag.
              if(!flag || !isNetConnected)
                  System.exit(0);
            }else
                OutputTime.mForm.setVisible(true);
    }

    @Override
    public boolean isSignout() {
            return isSignout;
    }

    @Override
    public void setTraySupport(boolean isTraySupport) {
            this.isTraySupport = isTraySupport;
    }

    @Override
    public void logoff() {
            // Works like exit. With stop-on-exit and a running loaded entry, logoffFlag defers
            // userLogoff until the sync reply. Offline, or when nothing was stopped, it logs off
            // at once.
            logoffFlag=false;
            if(activeTask!=null && taskStopSetting && activeTask.isTSRunning()){
                int tsId=activeTask.localTimesheetId;
                if(timesheetMap.containsKey(tsId)){
                    logoffFlag=true;
                    TimesheetEntry tsEntry=timesheetMap.get(tsId);
                    tsEntry.onStop(true, true,false);
                }
            }


            if(!logoffFlag){
                userLogoff();
            }else{
                if(!isNetConnected){
                    logoffFlag=false;
                    userLogoff();
                }
            }
    }

    /**
     * Delete the timesheet on cancel / end of task creation in local DB
     * @param localTimesheetId
     * @param delTodb
     */
    @Override
    public void deleteTimesheet(int localTimesheetId,boolean delTodb) {
            // Removes the entry from the loaded day and the grid. The local database row is
            // deleted only when delTodb is set.
            if(timesheetMap.containsKey(localTimesheetId))
                  timesheetMap.remove(localTimesheetId);
            if(delTodb)
                  odb.DeleteTimeSheetinOffline(localTimesheetId);
            mainInstance.deleteGrid(localTimesheetId);
    }

    /**
     * Opens the task creation / modification window
     * @param x the x-coordinate of the task grid
     * @param y the y-coordinate of the task grid
     * @param tsEntry the object which holds the assigned task properties
     * @param isNew if true creates a task else modifies existing activity
     * @param isTask an extra check which specifies any task are assigned
     */
    @Override
    public void openTimesheet(int x, int y, TimesheetEntry tsEntry, boolean isNew, boolean isTask) {
            // New entries share a single window under key -1, while each existing entry gets its
            // own window under its local id. A window already open is just shown again. Windows
            // are stored in the static map so userLogoff can close them.
            if (isNew) {
                if (taskFrameMap.containsKey(-1)) {
                    AddTaskFrame atf = taskFrameMap.get(-1);
                    atf.setVisible(true);
                } else {
                    tsEntry = new TimesheetEntry(this);
                    tsEntry.now = now;
                    tsEntry.setEntryDate();
                    AddTaskFrame atf = new AddTaskFrame(tsEntry, isTask);
                    // A new entry for a future date gets a shorter window, 270 pixels instead of
                    // 305.
                    if (tsEntry.isFuture) {
                        atf.setBounds(x, y, 320, 270);
                    } else {
                        atf.setBounds(x, y, 320, 305);
                    }
                    taskFrameMap.put(-1, atf);
                    atf.setVisible(true);
                }
            } else {
                int localTimesheetId = tsEntry.localTimesheetId;
                if (taskFrameMap.containsKey(localTimesheetId)) {
                    AddTaskFrame atf = taskFrameMap.get(localTimesheetId);
                    atf.setVisible(true);
                } else {
                    tsEntry.now = now;
                    tsEntry.setEntryDate();
                    AddTaskFrame atf = new AddTaskFrame(tsEntry, isTask);
                    // The edit window grows by the height its loaded time-detail rows need, on top
                    // of a base of 285 pixels.
                    int tdHeight = atf.loadTimesheetEntry();
                    atf.setBounds(x, y, 320, 285 + tdHeight);
                    atf.setVisible(true);
                    taskFrameMap.put(localTimesheetId, atf);
                }
            }
    }

    /**
     * Add a new task in the main task grid
     * Update requirements in local database
     * @param tsEntry task object
     */
    @Override
    public void addNewTask(TimesheetEntry tsEntry) {
            // The project colour is refreshed from the project cache, and the entry is always
            // saved locally. It appears in the grid only when the timesheet page is visible and
            // its date equals the shown day.
            int projectId=tsEntry.projectId;
            if(projectMap.containsKey(tsEntry.projectId)){
                ProjectEntry pjEntry=projectMap.get(projectId);
                tsEntry.projectColor=hexToColor(pjEntry.color);
            }
                  odb.addTimesheet(tsEntry);
          boolean isShownDay=false;
          String temp = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
          if(tsEntry.entryDate.equalsIgnoreCase(temp)){
                  isShownDay=true;
          }
          temp = null;
          if(tsVisible && isShownDay){
                  timesheetMap.put(tsEntry.localTimesheetId, tsEntry);
                  ItemPanel ip=new TimesheetPnl(tsEntry);
                  mainInstance.taskGridVisible();
                  mainInstance.addTask(ip);
                  changeTotalHour();
          }
    }

    /**
     * Update the requirements in local database for edited task
     * @param tsEntry task object
     * @param addToMap if true the entry is put in the timesheet map and the grid is refreshed
     */
    @Override
    public void editTimesheet(TimesheetEntry tsEntry,boolean addToMap){
            // The project colour is refreshed and the entry saved locally. Only with addToMap is
            // it stored in the loaded map, its panel reloaded and the total refreshed.
            int projectId=tsEntry.projectId;
            if(projectMap.containsKey(tsEntry.projectId)){
                  ProjectEntry pjEntry=projectMap.get(projectId);
                  tsEntry.projectColor=hexToColor(pjEntry.color);
            }
                  odb.editTimesheet(tsEntry);
          if(addToMap){
                  timesheetMap.put(tsEntry.localTimesheetId, tsEntry);
                  tsEntry.reload();
                  mainInstance.editTask(tsEntry.localTimesheetId);
                  changeTotalHour();
          }    
    }

    /**
     * Update total time spend in the main form upon task creation / modification
     */
    @Override
    public void changeTotalHour(){
            mainInstance.changeTotalHour();
    }

    /**
     * Start a new Task Timer
     * @param tsEntry task object
     * @param td holds time details of the task
     */
    @Override
    public void startTimesheet(TimesheetEntry tsEntry,TimeDetails td) {
            odb.startTimesheet(tsEntry, td);
    }

    /**
     * Show the content of the task tab
     * This action is invoked when user clicks on task tab in main page
     * Tasks are requested from the server when taskSync is true
     */
    @Override
    public void showTaskPage(boolean taskSync) {
            // Acts only while the timesheet page is the visible one, and asks the server for tasks
            // only when taskSync is set.
            if(tsVisible){
                    mainInstance.showTaskPage();
                    if(taskSync)
                        taskRequest();
            }
    }

    /**
     * Show the content of the time sheet tab
     * This action is invoked when user clicks on time tab in main page
     */
    @Override
    public void showTimesheetPage() {
            mainInstance.showList();
    }

    @Override
    public HashMap<Integer, ProjectEntry> fetchProjects() {
            return projectMap;
    }

    @Override
    public HashMap<Integer, ArrayList<Integer>> fetchProjectTaskType() {
            return projectTaskTypeMap;
    }

    @Override
    public HashMap<Integer, TaskType> fetchTaskTypes() {
            return taskTypeMap;
    }

    @Override
    public void updateTSTimedetail(TimeDetails td) {
            odb.updateTSTimedetail(td);
    }
    
    @Override
    public void deleteTSTimedetail(int localDetailId) {
            odb.deleteTSTimedetail(localDetailId);
    }

    @Override
    public void updateTSProgress(TimesheetEntry tsEntry) {
            odb.updateTSProgress(tsEntry);
    }

    @Override
    public boolean getSyncLock() {
            return syncLock;
    }

    @Override
    public void setSyncLock(boolean syncLock) {
            this.syncLock = syncLock;
    }

    /**
     * Handles the reply to the upload from syncTaskToWeb. An error object is shown to the user. A
     * JSON array carries per-entry results, and each one either deletes a local row or writes back
     * the server id, timestamp and time details. Afterwards the sync lock is released and any
     * deferred exit or logoff completes.
     */
    @Override
    public void localTaskSync(String response) {
        try {
            setSyncIcon(false, true);

            // The same comparison with the domain name opens loginResponse, deleteTask,
            // setTaskActivity and the project handler.
            if (response.equalsIgnoreCase(domainName))
                return;
            Object parsedResponse = JSONValue.parse(response);
            if (parsedResponse instanceof JSONObject) {
                JSONObject syncResponse = (JSONObject) parsedResponse;
                if (syncResponse.containsKey("error")) {
                    String temp = (String) syncResponse.get("error");
                    JLabel message = new JLabel(temp);
                    JOptionPane.showMessageDialog(null, message, "OutputTime", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                // Any reply that is neither an object nor an array fails this cast, and the outer
                // catch logs it.
                JSONArray updateArray = (JSONArray) parsedResponse;
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                Iterator it = updateArray.iterator();
                while (it.hasNext()) {
                    JSONObject updateItem = (JSONObject) it.next();
                    if (updateItem.containsKey("deleted_id")) {
                        // json-simple parses JSON numbers as Long, so the deleted id is narrowed
                        // to int before the local id is looked up.
                        Long taskId = (Long) updateItem.get("deleted_id");
                        int timesheetId = odb.getTimesheetId(taskId.intValue());
                        odb.deleteWebTaskFromDB(timesheetId);
                    } else {
                        int timesheetId = Integer.parseInt((String) updateItem.get("time_sheet_id"));
                        String serdate = (String) updateItem.get("last_updated_date");
                        // String.valueOf accepts the id whether it arrives as JSON text or as a
                        // number.
                        int localid = Integer.parseInt(String.valueOf(updateItem.get("id")));
                        long updateTime = 0;
                        // Server times are read as UTC in yyyy-MM-dd HH:mm:ss. If that fails, the
                        // value is read as epoch milliseconds, and if both fail it stays 0.
                        try {
                            Date parsed = parser.parse(serdate);
                            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            c.setTime(parsed);
                            updateTime = c.getTimeInMillis();
                        } catch (Exception e) {
                            try {
                                updateTime = Long.parseLong(serdate);
                            } catch (Exception e1) {
                            }
                        }
                        // odb decides from the server timestamp whether the server copy may
                        // overwrite the local row. If not, only the server id is recorded.
                        boolean isEditAllow = odb.isEditAllow(updateTime, localid);
                        if (isEditAllow) {
                            odb.updateTimesheetId(timesheetId, updateTime, localid);
                            odb.deleteTimesheetdetail(localid);

                            JSONArray jsonArray = (JSONArray) updateItem.get("details");
                            HashMap<Integer, TimeDetails> detailMap = new HashMap<>();
                            if (jsonArray != null) {
                                if (jsonArray.size() > 0) {
                                    Iterator iterate = jsonArray.iterator();
                                    while (iterate.hasNext()) {
                                        JSONObject jsonObject = (JSONObject) iterate.next();
                                        int id = Integer.parseInt((String) jsonObject.get("time_sheet_detail_id"));
                                        int progress = Integer.parseInt((String) jsonObject.get("is_progress"));
                                        String toTime = (String) jsonObject.get("to_time");
                                        String fromTime = (String) jsonObject.get("from_time");
                                        String hours = (String) jsonObject.get("hours");

                                        TimeDetails detail = new TimeDetails();
                                        detail.timeSheetDetailId = id;
                                        detail.fromTime = fromTime;
                                        detail.toTime = toTime;
                                        detail.isProgress = progress;
                                        detail.hour = hours;
                                        detail.localDetailId = tdIndex;
                                        odb.insertTimeDetails(localid, timesheetId, detail);
                                        detailMap.put(detail.localDetailId, detail);
                                    }
                                }
                            }
                            // An entry timed from My Tasks may be an object of its own, outside
                            // timesheetMap; it takes the server's rows as well.
                            ArrayList<TimesheetEntry> entries = new ArrayList<>();
                            if (timesheetMap.containsKey(localid))
                                entries.add(timesheetMap.get(localid));
                            for (TaskEntry tEntry : taskMap.values())
                                if (tEntry.tsEntry.localTimesheetId == localid && !entries.contains(tEntry.tsEntry))
                                    entries.add(tEntry.tsEntry);
                            for (TimesheetEntry tsEntry : entries) {
                                tsEntry.convertHour();
                                tsEntry.timeSheetId = timesheetId;
                                tsEntry.lastupdateddate = updateTime;
                                tsEntry.clientLastUpdated = updateTime;
                                tsEntry.detailMap.clear();
                                // Each entry gets its own copy of the map, while the TimeDetails
                                // objects inside are shared between the copies.
                                tsEntry.detailMap = (HashMap) detailMap.clone();
                                tsEntry.reload();
                            }
                        } else {
                            odb.updateServerTimesheetId(timesheetId, localid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success or a caught error, so the lock is always released here and any
        // pending exit or logoff finishes.
        syncLock=false;
        if(exitFlag)
            System.exit(0);
        if(logoffFlag){
            logoffFlag=false;
            userLogoff();
        }
    }

    /**
     * Does nothing
     * @param response
     */
    @Override
    public void taskSyncProjects(String response) {
                
    }
    
    @Override
    public void saveProjectsandTaskTypesToDB(String response,ProcessInterface processInstance) {
        // Merges the server's projects, task types and project-to-type links into the maps and the
        // local database, skipping bad items one by one. It then asks for each project's tasks.
        // Items are added but never removed, so the maps keep anything loaded earlier from the
        // cache.
        try{
            if(response.equalsIgnoreCase(domainName))
                return;
            Object jsonObj = JSONValue.parse(response);
            if(jsonObj instanceof JSONObject){
                JSONObject obj=(JSONObject)jsonObj;
                JSONArray projects=(JSONArray) obj.get("projects");
                Iterator it=projects.iterator();
                while(it.hasNext()){
                    JSONObject projectObj=(JSONObject) it.next();
                    String pId=(String) projectObj.get("project_id");
                    String projectName=(String) projectObj.get("project_name");
                    String userrole=(String) projectObj.get("user_role");
                    String projectColor = (String) projectObj.get("bg_color");

                    try{
                        ProjectEntry entry=new ProjectEntry();
                        entry.name=projectName;
                        entry.userRole=userrole;
                        entry.color=projectColor;
                        entry.id=Integer.parseInt(pId);

                        projectMap.put(entry.id, entry);
                        odb.addProject(entry);
                    }catch(Exception e){
                    }
                }

                JSONArray types=(JSONArray) obj.get("task_types");
                Iterator typeIt=types.iterator();
                while(typeIt.hasNext()){
                    JSONObject typeObj=(JSONObject) typeIt.next();
                    String tId=(String) typeObj.get("task_type_id");
                    String name=(String) typeObj.get("name");
                    String isBillable=(String) typeObj.get("is_billable");

                    try{
                        TaskType type=new TaskType();
                        type.name=name;
                        type.id=Integer.parseInt(tId);
                        type.isBillable=Integer.parseInt(isBillable);

                        taskTypeMap.put(type.id, type);
                        odb.addTaskType(type);
                    }catch(Exception e){
                    }
                }
                
                JSONArray proTypes=(JSONArray) obj.get("pro_task_types");
                Iterator proTypeIt=proTypes.iterator();
                while(proTypeIt.hasNext()){
                    try{
                    JSONObject proTypeObj=(JSONObject) proTypeIt.next();
                    int projectId=Integer.parseInt((String) proTypeObj.get("project_id"));
                    int typeId=Integer.parseInt((String) proTypeObj.get("task_type_id"));
                    int isbillable=Integer.parseInt((String) proTypeObj.get("is_billable"));

                    // A type id already listed for the project is not added again, though the
                    // database write below still runs.
                    if(projectTaskTypeMap.containsKey(projectId)){
                        ArrayList alist=projectTaskTypeMap.get(projectId);
                        if(!alist.contains(typeId)){
                            alist.add(typeId);
                            projectTaskTypeMap.put(projectId, alist);
                        }
                    }else{
                        ArrayList alist=new ArrayList();
                        alist.add(typeId);
                        projectTaskTypeMap.put(projectId, alist);
                    }
                    odb.addProjectTaskTypes(projectId, typeId,isbillable);
                    }catch(Exception e){
                    }
                }

                // task_status is handed to odb as one whole array.
                JSONArray taskStatus=(JSONArray) obj.get("task_status");
                odb.addTaskStatus(taskStatus);
            }

            // activityMap is reset before the per-project requests, so setTaskActivity, which puts
            // into it with no null check, has a map to fill.
            if(activityMap==null)
                activityMap=new HashMap<>();
            else
                activityMap.clear();
            // One request is sent per known project, including projects that came only from the
            // local cache. Each request carries the project id as project_id.
            Iterator itt = projectMap.entrySet().iterator();
            while (itt.hasNext()) {
                Map.Entry entry = (Map.Entry)itt.next();
                int n=(Integer)entry.getKey();
                String id=String.valueOf(n);
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("project_id", id));
                OutputRequest rp=new OutputRequest(getOutputDomain()+"/index.php/api/v1/time_entries/tasks",CODE.TASK_ACTIVITY, nameValuePairs, token, OutputProcess.this);
                rp.startProcess();
            }
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void setUserPhoto(HttpResponse response) {
        try{
                InputStream stream = response.getEntity().getContent();
                BufferedImage image = ImageIO.read(stream);
                // ImageIO.read returns null for unreadable data, and the write then fails inside
                // the caught block.
             // The photo file is named from OTUser and stored under OTPath/Profile. loginResponse
             // rebuilds the same path to show it offline.
             String fname=_pref.get("OTUser", "")+"Photo.png";
                String photoPath=_pref.get("OTPath", "")+File.separator+"Profile"+File.separator+fname;
                File outputfile = new File(photoPath);
                // Any earlier photo is deleted first so the write below replaces it. The image is
                // shown even if saving fails.
                if(outputfile.exists())
                        outputfile.delete();
                try {
                        ImageIO.write(image, "png", outputfile);
                } catch (IOException e) {
                }
                mainInstance.setUserPhoto(image);
        }catch(Exception ex){
                ex.printStackTrace();
        }
    }

    @Override
    public void setProfileImage(String response,ProcessInterface processInstance) {
        // Reads the avatar URL and downloads it unless it names the nouser.png placeholder.
        // Backslashes are stripped from the URL text before the request.
        try{
            Object photoJSON = JSONValue.parse(response);
                if(photoJSON instanceof JSONObject){
                    JSONObject photo=(JSONObject)photoJSON;
                        String photourl=(String)photo.get("profile_image");
                        if(!photourl.toLowerCase().contains("nouser.png")){
                                photourl=photourl.replaceAll("\\\\",""); // remove escaping backslashes
                                OutputRequest rp = new OutputRequest(photourl,token, CODE.PHOTO_RESPONSE, OutputProcess.this);
                                rp.startProcess();
                        }
                }
        }catch(Exception ex){
                ex.printStackTrace();
        }
    }

    @Override
    public boolean getTimestamp() {
            return timeStamp;
    }

    @Override
    public void setSettings(String response,ProcessInterface processInstance) {
        // Applies the server's account settings. Each flag changes only when its key is present,
        // except time_format, whose absence counts as true. An avatar request follows in every
        // case where nothing throws.
        try {
                Object parsedSettings = JSONValue.parse(response);
                if(parsedSettings instanceof JSONObject){
                    JSONObject jsonObj=(JSONObject)parsedSettings;
                    
                    // The mapping is inverted: 0 gives timeStamp true, and any other value gives
                    // false.
                    String temp=(String) jsonObj.get("time_stamp_req");
                    if(temp!=null){
                        if(temp.trim().equals("0"))
                            timeStamp=true;
                        else
                            timeStamp=false;
                    }

                    temp=(String) jsonObj.get("task_required");
                    if(temp!=null){
                        if(temp.trim().equals("0"))
                            taskRequired=false;
                        else
                            taskRequired=true;
                    }

                    String approvalValue=(String) jsonObj.get("time_sheet_approval");
                    if(approvalValue != null){
                        // Approval is offered only when the setting is 1 and the stored role is M.
                        // The main view is told either way whenever the key is present.
                        if(approvalValue.trim().equals("1") && getUserRole().equals("M"))
                            timeSheetApproval=true;
                        else
                            timeSheetApproval=false;
                        mainInstance.showSubmitApproval(timeSheetApproval);
                    }

                    // Each days-off value is an array of arrays. Index 0 holds the date and index
                    // 2 the repeat flag.
                    if(jsonObj.containsKey("daysoff")){
                           JSONObject daysOffObj=(JSONObject)jsonObj.get("daysoff");
                           Iterator it=daysOffObj.entrySet().iterator();
                           while(it.hasNext()){
                                  Map.Entry entry= (Map.Entry)it.next();
                                  JSONArray obj = (JSONArray)entry.getValue(); // making day off
                                  Iterator iterate = obj.iterator();
                                  while(iterate.hasNext()){
                                      JSONArray arr = (JSONArray)iterate.next();
                                      String dayoff= (String)arr.get(0);
                                      String repeat = (String)arr.get(2);
                                      if(repeat.equals("1")){
                                          // substring(5) drops the year and hyphen from a
                                          // yyyy-MM-dd value, leaving MM-dd.
                                          dayoff = dayoff.substring(5,dayoff.length());
                                      }
                                      holidayMap.put(dayoff, repeat);
                                  }
                           }
                    }
                    if(jsonObj.containsKey("name")){
                          String companyName=(String) jsonObj.get("name");
                          _pref.put("OTCompanyName", companyName);
                          OutputTime.mForm.setTitle(companyName+" Output Time");
                    }
                    if(jsonObj.containsKey("modify_billable")){
                          String modify=(String)jsonObj.get("modify_billable");
                          if(modify.trim().equals("1"))
                              modifyBillable=true;
                          else
                              modifyBillable=false;
                    }

                    // Unknown codes leave weekStart at its previous value.
                    if(jsonObj.containsKey("start_week_on")){
                         String temp1 = (String)jsonObj.get("start_week_on");
                         if(temp1.trim().equalsIgnoreCase("su"))
                            weekStart = Calendar.SUNDAY;
                        else if(temp1.trim().equalsIgnoreCase("mo"))
                            weekStart = Calendar.MONDAY;
                        else if(temp1.trim().equalsIgnoreCase("tu"))
                            weekStart = Calendar.TUESDAY;
                        else if(temp1.trim().equalsIgnoreCase("we"))
                            weekStart = Calendar.WEDNESDAY;
                        else if(temp1.trim().equalsIgnoreCase("th"))
                            weekStart = Calendar.THURSDAY;
                        else if(temp1.trim().equalsIgnoreCase("fr"))
                            weekStart = Calendar.FRIDAY;
                        else if(temp1.trim().equalsIgnoreCase("sa"))
                            weekStart = Calendar.SATURDAY;
                    }
                    temp=(String) jsonObj.get("time_format");
                    boolean timeFormat = true;
                    if(temp!=null){
                        if(temp.trim().equals("0"))
                            timeFormat=false;
                        else
                            timeFormat=true;
                    }
                    // Only a real change clears and reloads the shown day, so panels are redrawn
                    // in the new format.
                    if(timeFormat != isRailwayFormat){
                            isRailwayFormat = timeFormat;
                            mainInstance.setTaskGridEmpty();
                            String cDate=new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
                            loadTasksFromDB(cDate, true);
                    }else
                        isRailwayFormat = timeFormat;
            }
            OutputRequest avatarRequest = new OutputRequest(getOutputDomain()+"/index.php/api/v1/entity/avatar/38",CODE.PROFILE_IMAGE,token, OutputProcess.this);
            avatarRequest.startProcess();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void setTaskActivity(String response,int projectid) {
        // Stores each task from a project's task list in activityMap and the local database, keyed
        // by task_id. A missing is_billable counts as 0, and a reply that is not an array is
        // ignored.
        try{
            if(response.equalsIgnoreCase(domainName))
                return;
            Object object = JSONValue.parse(response);
            if (object instanceof JSONArray) {
                int isBillable;
                JSONArray jsonArray=(JSONArray)object;
                Iterator it = jsonArray.iterator();
                while(it.hasNext()){
                        JSONObject taskObj=(JSONObject)it.next();
                        int typeId=Integer.parseInt((String)taskObj.get("task_type_id"));
                        String name=(String) taskObj.get("name");
                        if(taskObj.get("is_billable")!=null)
                              isBillable=Integer.parseInt((String) taskObj.get("is_billable"));
                        else
                                isBillable=0;
                        String tasknumber = (String)taskObj.get("task_number");
                        int task_id = Integer.parseInt((String)taskObj.get("task_id"));

                        TaskActivity activity=new TaskActivity();
                        activity.setName(name.trim());
                        activity.setTaskTypeId(typeId);
                        activity.setBillable(isBillable);
                        activity.setTaskId(task_id);
                        activity.setProjectId(projectid);
                        activity.setTaskNumber(tasknumber);
                        activityMap.put(task_id, activity);
                        odb.addTaskActivity(activity, projectid);
                    }
               }
        }catch(Exception e){
                e.printStackTrace();
        }
    }

    @Override
    public void deleteTask(String response,int timesheetId) {
        // The plain reply true deletes the local row. An error object is shown to the user, and
        // false shows a generic message.
        try{
            if(response.equalsIgnoreCase(domainName))
                return;
            Object jsonObject = JSONValue.parse(response);
            if (response.trim().equalsIgnoreCase("true")) {
                odb.deleteWebTaskFromDB(timesheetId); // server confirmed the delete
            } else if(jsonObject instanceof JSONObject){
                JSONObject obj =(JSONObject) jsonObject;
                if(obj.containsKey("error")){
                    Object object = obj.get("error");
                    if(object instanceof String){
                        String temp = (String)object;
                        JLabel message = new JLabel(temp);
                        JOptionPane.showMessageDialog(null, message, "OutputTime", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (response.trim().equalsIgnoreCase("false")) {
                JLabel message = new JLabel("Unable to delete!");
                JOptionPane.showMessageDialog(null, message, "OutputTime", JOptionPane.ERROR_MESSAGE);
            }
        }catch(Exception e){
                e.printStackTrace();
        }
    }

    @Override
    public void setTimeout() {
            // On the first timeout, the proxy is configured once per run and sign-in is retried.
            // Any later timeout only updates the login panel's status.
            if (!isTimeout) {
                isTimeout = true;
                if (!SystemProxy.oneTimeExecuteFlag) {
                    SystemProxy sp = new SystemProxy();
                    sp.setProxy();
                }
                if(pnlLogin!=null)
                    pnlLogin.signIn();
            } else if(pnlLogin != null)
                    pnlLogin.setConnectionDetails("Connection Timeout");
    }

    @Override
    public String loginResponse(String response) {
        // Returns an empty string on success, or else the error text shown to the user. On success
        // it sets up the whole session, and the order matters: identity goes into preferences,
        // then the workspace folder is created, then the local database is opened, and only after
        // that are settings, caches, timers and server requests started.
        if(response == null || response.equalsIgnoreCase(domainName)){
            mainInstance.showConnectionStatus("Invalid Domain");
            return "Invalid Domain";
        }
           
        try{
            Object jsonObject = JSONValue.parse(response);
            if (jsonObject instanceof JSONObject) {
                JSONObject obj =(JSONObject) jsonObject;
                if(obj.containsKey("error")){
                    Object object = obj.get("error");
                    if(object instanceof String){
                        String temp = (String)object;
                        mainInstance.showConnectionStatus(temp);
                        return temp;
                    }else
                        return "";
                }else{
                    mainInstance.showConnectionStatus("");
                    if (_pref.getBoolean("isPasswordSet", false)) {
                        setSavePassword(true);
                    } else {
                        setSavePassword(false);
                    }
                    isSignout = false;
                    logoffFlag =false;
                    // This local token shadows the field. setToken stores it in both the field and
                    // preferences.
                    String token = (String) obj.get("token");
                    String firstName = (String) obj.get("first_name");
                    String userrole = (String) obj.get("user_role");
                    String userId = (String) obj.get("user_id");
                    String uname = (String) obj.get("email");
                    // A missing user_id becomes empty, so createUserWorkspace falls back to the
                    // name-only folder.
                    if(userId == null)
                        userId = "";
                    setUserName(uname);
                    setFirstName(firstName);
                    setUserRole(userrole);
                    setLoggedUser(response);
                    setToken(token);
                    setConnectedUserId(userId);
                    createUserWorkspace();

                    //Essential local cache values
                    odb.connect(userPath);
                    // loadSettings and loadMyTask read the database opened just above for this
                    // user, so they must follow odb.connect.
                    loadSettings();
                    loadMyTask();

                    // Assigned tasks are requested from the server only when the local cache had
                    // none.
                    if(taskMap.isEmpty())
                        taskRequest(); 
                    LoadProjectsandTaskTypes();
                    trayObj.setConnectionStatus(false, true);
                    mainInstance.showList();

                    mainInstance.setConnectedUser(firstName);
                    // Loads the photo saved by setUserPhoto from the same OTPath/Profile path.
                    // ImageIO.read(File) throws an IOException when the file is missing, which
                    // leaves the default picture.
                    String fname=_pref.get("OTUser", "")+"Photo.png";
	            String photoPath=_pref.get("OTPath", "")+File.separator+"Profile"+File.separator+fname;
                    File photofile = new File(photoPath);
                    try {
                            BufferedImage bf=  ImageIO.read(photofile);
                            mainInstance.setUserPhoto(bf);
                    } catch (IOException e) {
                    }


                    // Each timer starts only if it is not already running, so logging in again
                    // after a logoff does not stack timers.
                    if(!connectionTimer.isRunning())
                        connectionTimer.start();

                    if(!estimateTimer.isRunning())
                        estimateTimer.start();

                    OutputRequest rp=new OutputRequest(getOutputDomain()+"/index.php/api/v1/entity/setting",CODE.USER_SETTINGS, token, OutputProcess.this);
                    rp.startProcess();

                    if(!alertTimer.isRunning())
                        alertTimer.start();

                    if(!syncTimer.isRunning())
                        syncTimer.start();
                    
                    // Without a saved password, a sync always runs. With one, it runs only when no
                    // tasks were cached.
                    if (!getSavePassword()) {
                        sync();
                    } else {
                        if (taskMap.isEmpty()) {
                            sync();
                        }
                    }
                    return "";
                }
            }else{
                mainInstance.showConnectionStatus("Invalid Domain");
                return "Invalid Domain";
            }
        }catch(Exception e){
            return e.getMessage();
        }
    }

    @Override
    public void setTasks(String response) {
        // Only a JSON array replaces the task cache. Any other reply leaves the current tasks in
        // place.
        setSyncIcon(false, true);
        Object jsonObj = JSONValue.parse(response);
        if (jsonObj instanceof JSONArray) { // checks response whether it-s an array or an string.
            clearTaskMap();
            JSONArray arr = (JSONArray) jsonObj;
            odb.updateTasks(arr,this);
            mainInstance.reloadTask();
        }
    }

    @Override
    public void setSignout(boolean isSignout) {
            this.isSignout = isSignout;
    }

    @Override
    public void setSavePassword(boolean isPasswordSet) {
            // These setters write straight to preferences, so the values outlive the session.
            _pref.putBoolean("isPasswordSet", isPasswordSet);
    }

    @Override
    public void setPassword(byte[] password) {
            _pref.putByteArray("OTPass", password);
    }

    @Override
    public void setUserName(String userName) {
            _pref.put("OTUser", userName);
    }

    @Override
    public void setConnectedDomain(String domainName) {
            this.domainName=domainName;
            _pref.put("OTDomain", domainName);
    }

    @Override
    public JSONObject getLoggedUser() {
        // With no stored reply, the "{}" default parses to an empty JSON object.
        return (JSONObject) JSONValue.parse(_pref.get("OTLoggedUser", "{}"));
    }

    @Override
    public void setLoggedUser(String response) {
            _pref.put("OTLoggedUser", response);
    }

    @Override
    public void setFirstName(String firstName) {
            try {
                    _pref.put("OTConnectedUser", firstName);
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }

    @Override
    public void setProjectTasktypeRegistry(int projectId,int taskTypeId){
            _pref.putInt("OTProjectId", projectId);
            _pref.putInt("OTTaskTypeId", taskTypeId);
    }

    @Override
    public int getProjectidFromRegistry(){
            return _pref.getInt("OTProjectId", -1);
    }

    @Override
    public int getTasktypeidFromRegistry(){
            return _pref.getInt("OTTaskTypeId", -1);
    }

    @Override
    public String getFirstName() {
            return _pref.get("OTConnectedUser", "");
    }


    @Override
    public void setUserRole(String userRole) {
            try {
                    _pref.put("OTConnectedUserRole",userRole);
                    connectedUserRole = userRole;
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }

    @Override
    public String getUserRole() {
            return _pref.get("OTConnectedUserRole", "");
    }

    @Override
    public void setToken(String token) {
            this.token = token;
            _pref.put("OTConnectedToken", token);
    }

    @Override
    public String getToken() {
            return _pref.get("OTConnectedToken", "");
    }

    @Override
    public void setConnectedProtocol(String protocol) {
            this.protocol = protocol;
    }

    @Override
    public void setConnectedUserId(String userId) {
            _pref.put("OTConnectedUserId", userId);
    }

    @Override
    public String getConnectedUserId() {
            return _pref.get("OTConnectedUserId", "");
    }

    @Override
    public boolean isModifyBillable() {
            return modifyBillable;
    }

    @Override
    public String getUserName() {
            return _pref.get("OTUser", "");
    }

    @Override
    public boolean getSavePassword() {
            return _pref.getBoolean("isPasswordSet", false);
    }

    @Override
    public byte[] getPassword() {
            // With no stored password, this returns an empty byte array.
            return _pref.getByteArray("OTPass", "".getBytes());
    }

    @Override
    public String getDomain() {
            return _pref.get("OTDomain", "");
    }

    /**
     * Rotate the sync icon in main form
     * @param isRotate should be true when server communication is required
     * @param success if false set syncFail as true for retry comminication later upon network resume
     */
    @Override
    public void setSyncIcon(boolean isRotate,boolean success){
        // syncFail is set only when the icon stops and the exchange failed. Every other
        // combination clears it.
        if(!isRotate & !success){
            syncFail=true;
        }else{
            syncFail=false;
        }
        mainInstance.setSyncIcon(isRotate,success);
    }

    @Override
    public void syncTaskFromWeb(String response,String syncDate,boolean previousSync) {
        try {
                if(response.equalsIgnoreCase(domainName)){
                    syncLock=false;
                    setSyncIcon(false, false);
                    return;
                }
                Object obj = JSONValue.parse(response);
                if (obj instanceof JSONObject) {
                    JSONObject reply = (JSONObject) obj;
                    JSONArray items = (JSONArray) reply.get("items");
                    JSONArray ids = (JSONArray) reply.get("all_ids");
                    
                    List<Integer> deletedTasks = new ArrayList();
                    // An empty or missing id list deletes every server-backed local entry for the
                    // day.
                    if (ids != null) {
                        if (ids.isEmpty()) {
                            deletedTasks = odb.deleteAllWebTask(syncDate);
                        } else {
                            // Builds a comma list. For example, ids 5, 9 and 12 give 5,9,12, then
                            // the last comma is trimmed.
                            String taskIds = "";
                            Iterator it = ids.iterator();
                            while (it.hasNext()) {
                                String temp = (String) it.next();
                                taskIds += temp + ",";
                            }
                            if (!taskIds.trim().equals("")) {
                                String temp = taskIds.substring(0, taskIds.length() - 1);
                                deletedTasks = odb.deleteWebTask(syncDate,temp);
                            }
                        }  
                    } else{
                        deletedTasks = odb.deleteAllWebTask(syncDate);
                    }

                    // Deleted entries still in the loaded day are removed through the entry
                    // itself, so the grid drops them too.
                    if(!deletedTasks.isEmpty()){
                        for (int localId : deletedTasks) {
                            if(timesheetMap.containsKey(localId)){
                                TimesheetEntry tsEntry = timesheetMap.get(localId);
                                tsEntry.deleteTimesheet(true, false);
                            }
                        }
                    }

                    boolean previousStop=false;
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        int taskId=Integer.parseInt((String) item.get("time_sheet_id"));
                        String taskName=(String) item.get("activity_name");
                        String projectName=(String) item.get("project_name");
                        String type=(String) item.get("name");
                        int taskTypeId=Integer.parseInt((String) item.get("task_type_id"));
                        int projectId=Integer.parseInt((String) item.get("project_id"));
                        String notes=(String) item.get("notes");
                        String entryDate=(String) item.get("entry_date");
                        String hour=(String) item.get("hours");
                        int isBillable=Integer.parseInt((String) item.get("is_billable"));
                        int isProgress=Integer.parseInt((String) item.get("is_progress"));
                        String projectCode=(String) item.get("project_code");
                        // Server items always carry the invoice id 0 here.
                        String invoiceId = "0";
                        String approval=(String) item.get("approval_status");
                        String approveBy=(String) item.get("approved_by");
                        int projectTaskId=Integer.parseInt((String) item.get("project_task_id"));
                        String lastupdateddate=(String) item.get("last_updated_date");

                        // odb maps the server id to a local id, with -1 meaning no local row yet.
                        int localId=odb.getLocalTimesheetId(taskId);
                        long sdate = 0;
                        try {
                            Date parsed = parser.parse(lastupdateddate);
                            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            c.setTime(parsed);
                            sdate = c.getTimeInMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TimesheetEntry tsEntry = null;
                        // There are three cases: no local id means a new entry; a local id with no
                        // row in memory or the database also means a new entry; anything else is
                        // an edit. An edit of a row that is not loaded uses a fresh object that is
                        // not put in the map.
                        boolean isEdit=false,modify = true,addToMap=true;
                        boolean availIndb=odb.isTimesheetExist(localId);
                        if(localId==-1){
                            tsEntry = new TimesheetEntry(this);
                            tsEntry.syncStatus="";
                        }else if(!timesheetMap.containsKey(localId) && !availIndb){
                            tsEntry = new TimesheetEntry(this);
                        }else{
                            isEdit=true;
                            if(timesheetMap.containsKey(localId))
                                tsEntry = timesheetMap.get(localId);
                            else{
                                addToMap=false;
                                tsEntry = new TimesheetEntry(this);
                            }
                            // An edit applies only when odb accepts the server timestamp.
                            // Otherwise the item is skipped entirely.
                            modify=odb.isEditAllow(sdate, localId);
                        }

                        if(modify){
                            tsEntry.timeSheetId = taskId;
                            tsEntry.activityName = taskName;
                            tsEntry.projectName = projectName;
                            tsEntry.taskType = type;
                            tsEntry.taskTypeId = taskTypeId;
                            tsEntry.projectId = projectId;
                            tsEntry.notes = notes;
                            tsEntry.hour = hour;
                            tsEntry.entryDate=entryDate;
                            tsEntry.isBillable = isBillable;
                            tsEntry.isProgress=isProgress;
                            tsEntry.projectCode = projectCode;
                            tsEntry.invoiceId = invoiceId;
                            tsEntry.approval = approval;
                            tsEntry.approveBy = approveBy;
                            tsEntry.projectTaskId=projectTaskId;
                            tsEntry.convertHour();

                            // The colour comes from the project cache. An unknown project or a
                            // colour without # keeps the entry's current colour.
                            if(projectMap.containsKey(projectId)){
                                   String projectColor=projectMap.get(projectId).color;
                                   if (projectColor != null && projectColor.startsWith("#")) {
                                          String temp = projectColor.substring(1, projectColor.length());
                                          int[] ret = new int[3];
                                          for (int i = 0; i < 3; i++) {  
                                                  ret[i] = Integer.parseInt(temp.substring(i * 2, i * 2 + 2), 16);  
                                          }
                                          Color c=new Color(ret[0], ret[1], ret[2]);
                                          tsEntry.projectColor = c;
                                    }
                            }

                            tsEntry.lastupdateddate = sdate;
                            tsEntry.clientLastUpdated = sdate;

                            if(item.containsKey("estimated_hours")){
                                String estimateHour=(String) item.get("estimated_hours");
                                tsEntry.estimateHour=estimateHour;
                            }
                            tsEntry.detailMap.clear();
                            JSONArray array = (JSONArray) item.get("details");
                            if(array!=null && array.size()>0){
                                Iterator iterate = array.iterator();
                                while (iterate.hasNext()) {
                                    JSONObject jsonObject = (JSONObject) iterate.next();
                                    int id = Integer.parseInt((String) jsonObject.get("time_sheet_detail_id"));
                                    int progress = Integer.parseInt((String) jsonObject.get("is_progress"));
                                    String toTime = (String) jsonObject.get("to_time");
                                    String fromTime = (String) jsonObject.get("from_time");
                                    String hours = (String)jsonObject.get("hours");

                                    TimeDetails detail = new TimeDetails();
                                    // The static tdIndex is decremented after each detail, giving
                                    // keys -1, -2 and so on. Keys stay distinct across items and
                                    // syncs and never collide with positive local detail ids.
                                    detail.localDetailId= tdIndex;
                                    detail.timeSheetDetailId = id;
                                    detail.fromTime = fromTime;
                                    detail.toTime = toTime;
                                    detail.isProgress = progress;
                                    detail.hour = hours;

                                    tsEntry.detailMap.put(tdIndex, detail);
                                    tdIndex--;
                                }
                            }
                            // editTimesheet and addNewTask on the entry write it to the local
                            // database and the grid.
                            if(isEdit)
                                tsEntry.editTimesheet(addToMap);
                            else
                                tsEntry.addNewTask();

                            // A running item has its elapsed time recomputed from the fresh
                            // details. A stopped item is redrawn when taskMap holds a key equal to
                            // its local id.
                            if(isProgress==1)
                                setRunningTaskTime(tsEntry.localTimesheetId);
                            else if(taskMap.containsKey(tsEntry.localTimesheetId))
                                tsEntry.reload();

                            // During a previous-day pull, the active entry counts as stopped when
                            // the server reports it is no longer in progress.
                            if(previousSync && activeTask!=null)
                                if(isProgress==0)
                                    if(activeTask.timeSheetId==taskId)
                                        previousStop=true;
                        }
                    }

                    // A previous-day pull only releases the lock and redraws the shown day,
                    // clearing activeTask if it was stopped remotely. The shown day's pull instead
                    // hands the lock on to the upload.
                    if(previousSync){
                     syncLock=false;
                     setSyncIcon(false, true);
                     if(previousStop){
                        activeTask=null;
                     }
                     mainInstance.setCalendar(now.getTime());
                  }else{
                          mainInstance.changeTotalHour();
                          syncTaskToWeb();
                  }
            }else{
                  // A reply that is not a JSON object counts as failure. A pending exit or logoff
                  // still completes, and an invalid-token reply asks the user to sign in again.
                  syncLock=false;
                  setSyncIcon(false, false);
                  if(exitFlag)
                          System.exit(0);
                  if(logoffFlag){
                      logoffFlag=false;
                      userLogoff();
                  }
                  if(response.toLowerCase().contains("invalid api token")){
                         JLabel message = new JLabel("Please logoff and relogin again");
                         JOptionPane.showMessageDialog(null, message, "OutputTime", JOptionPane.ERROR_MESSAGE);
                  }
            }
        } catch (Exception e) {
                // Any exception while merging is handled like a failed reply, so the lock, exit
                // and logoff never stay stuck.
                syncLock=false;
                setSyncIcon(false, false);
                if(exitFlag)
                        System.exit(0);
                if(logoffFlag){
                    logoffFlag=false;
                    userLogoff();
                }
                e.printStackTrace();
        }
    }

    @Override
    public String getSettingValue(String type) {
            return odb.getSettingValue(type);
    }

    @Override
    public void closeSettings() {
            if(settingInstance!=null){
                    settingInstance.setVisible(false);
                    settingInstance=null;
            }
    }

    @Override
    public boolean getStartupSetting() {
            return startup;
    }

    @Override
    public boolean getNotifySetting() {
            return notify;
    }

    @Override
    public boolean getTaskStopSetting() {
            return taskStopSetting;
    }

    @Override
    public void setSettingValue(boolean autoPause,int pauseInterval) {
            this.autoPause=autoPause;
            this.pauseInterval=pauseInterval;

            String temp="False";
            if(autoPause)
                    temp="True";
            odb.writeSetting("AutoPause", temp);
            odb.writeSetting("AutoInterval", String.valueOf(pauseInterval));

            if(autoPause){
                    setExitTimer(true);
                    idle.setTime(pauseInterval);
            }
            else{
                    setExitTimer(taskStopSetting);
                    idle.stopIdle();
            }
    }

    /**
     * Activate auto launch software at bootup
     * @param startup
     */
    @Override
    public void setStartupSetting(boolean startup) {
            // Stores the choice, then adds or removes launch-at-login right away.
            this.startup=startup;
            String temp="False";
            if(startup)
                    temp="True";
            odb.writeSetting("Startup", temp);
            temp = null;
            setStartup();
    }

    @Override
    public void setNotifySetting(boolean notify) {
            this.notify=notify;
            String temp="False";
            if(notify)
                temp="True";
            odb.writeSetting("Notify", temp);
            temp = null;
    }

    @Override
    public void setTaskStopSetting(boolean taskStopSetting) {
            // The heartbeat timer stays on while either stop-on-exit or auto pause needs it.
            this.taskStopSetting=taskStopSetting;
            String temp="False";
            if(taskStopSetting){
                    temp="True";
                    setExitTimer(true);
            }else{
                    setExitTimer(autoPause);
            }
            odb.writeSetting("ExitStop", temp);
            temp = null;
    }

    @Override
    public void setNetConnectionStatus(boolean isNetConnected) {
            // Going offline with no sync running marks the sync as failed and shows it on the
            // icon. Coming back online after a failure retries once: a full sync if the timesheet
            // page is visible, or else the task list.
            this.isNetConnected=isNetConnected;
            if(!syncLock && !isNetConnected){
                  syncFail=true;
                  mainInstance.setSyncIcon(false, false);
            }else if(!syncLock & isNetConnected){
                  if(syncFail){
                          syncFail=false;
                          if(isTimesheetVisible())
                                sync();
                          else
                                taskRequest();
                  }
          }
    }

    @Override
    public boolean getNetConnectionStatus() {
            return isNetConnected;
    }
}
