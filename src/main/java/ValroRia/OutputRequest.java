package ValroRia;

import OutputController.LoginInterface;
import OutputController.ProcessInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.simple.JSONArray;

/**
 * Runs one HTTP call on its own thread and routes the result to the controller by code. The
 * constructor used fixes type: 1 GET, 3 JSON post, 4 photo, 5 form post with a login callback.
 */
public class OutputRequest extends Thread
{
    private final String url;
    private final String header;
    private String syncDate = "";
    private final int code;
    private final int type;
    private int timesheetId;
    private ProcessInterface processInstance;
    private LoginInterface loginInstance;
    private Thread t;
    private JSONArray ja;
    private boolean previousSync = false;
    private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

    /**
     * When the request is an HTTPGET and interseted to get response from the server.
     * This is used in Task sync.
     * @param url The url to which the request will be sent.
     * @param code Code that will set to identify the the response.
     * @param header Header value that will be set in HTTP request.
     */
    public OutputRequest(String url, int code, String header, ProcessInterface processInstance)
    {
        this.url = url;
        this.code = code;
        this.type = 1;
        this.header = header;
        this.processInstance = processInstance;
    }
    
    /**
     * Photo request; the raw HTTP response is handed back.
     * @param url
     * @param header
     * @param code
     * @param processInstance 
     */
    public OutputRequest(String url, String header, int code, ProcessInterface processInstance)
    {
        this.url = url;
        this.code = code;
        this.type = 4;
        this.header = header;
        this.processInstance = processInstance;
    }
    
    public OutputRequest(String url, int code, String header, ProcessInterface processInstance, JSONArray ja)
    {
        this.ja = ja;
        this.url = url;
        this.code = code;
        this.type = 3;
        this.header = header;
        this.processInstance = processInstance;
    }

    /**
     * With code TASK_ACTIVITY, the first name-value pair must hold an integer, since run parses
     * its value.
     */
    public OutputRequest(String url, int code, List<NameValuePair> nameValuePairs, String header, LoginInterface loginInstance)
    {
        this.nameValuePairs = nameValuePairs;
        this.url = url;
        this.code = code;
        this.type = 5;
        this.header = header;
        this.loginInstance = loginInstance;
    }

    public void setTimesheetId(int timesheetId)
    {
        this.timesheetId = timesheetId;
    }
    
    /**
     * Set last update date, this will be used in sync.
     * @param syncDate Last update date
     */
    public void setSyncDate(String syncDate)
    {
        this.syncDate = syncDate;
    }
    
    public void setPreviousSync(boolean previousSync)
    {
        this.previousSync = previousSync;
    }
    
    public void startProcess()
    {
        // This object is only the Runnable; the request runs on the new thread t.
        t = new Thread(this);
        t.start();
    }

    @Override
    public void run()
    {
        try
        {
            String response = null;
            HttpResponse httpResponse = null;
            switch (type)
            {
                case 1: //Type of HTTPGET
                    if (code == CODE.TASK_SYNC) //This means the sync will happen, so need to set that up the sync runs only once.
                    {
                        // Only one TASK_SYNC runs at a time. Later ones poll the lock once a
                        // second until it is released, then take it themselves; one at a time, so
                        // two that start together cannot both find it free.
                        synchronized (OutputRequest.class)
                        {
                            while (processInstance.getSyncLock())
                            {
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                            processInstance.startSyncStatusTimer();
                            processInstance.setSyncLock(true);
                        }
                    }
                    response = new HttpConnection().httpGetRequest(this.url, this.header, this);
                    // A null response means no result will be delivered, so the lock is released
                    // here. Otherwise it stays held after this method returns.
                    if (code == CODE.TASK_SYNC && response == null)
                    {
                        processInstance.setSyncLock(false);
                    }
                    break;
                    
                case 3:
                    response = new HttpConnection().httpJsonRequest(this.url, this.ja, this.header, this);
                    break;
                    
                case 4:
                    httpResponse = new HttpConnection().httpPhotoRequest(this.url, this.header, this);
                    break;
                    
                case 5: 
                    response = new HttpConnection().httpRequest(this.url, this.nameValuePairs, this.header, this);
                    break;
            }
            // Type 4 sets only httpResponse, so photo results reach setUserPhoto through the else
            // branch below.
            if (response != null)
            {
                // Only the requests of the sign-in panel have a login callback; the others hand the
                // timeout text on to their handler below.
                if(response.trim().equals("Connection Timeout") && loginInstance != null)
                {
                    loginInstance.setTimeout();
                }
                switch (code)
                {
                    case CODE.TASK_SYNC: //Tasks
                        processInstance.stopSyncStatusTimer();
                        processInstance.syncTaskFromWeb(response, syncDate, previousSync);
                        break;
                    case CODE.TASK_LOCAL_SYNC: //Tasks
                        processInstance.localTaskSync(response);
                        break;
                    case CODE.TASK_PROJECTS:
                        processInstance.taskSyncProjects(response);
                        break;
                    case CODE.PHOTO_RESPONSE:
                        processInstance.setUserPhoto(httpResponse);
                        break;
                    case CODE.USER_SETTINGS:
                        processInstance.setSettings(response, processInstance);
                        break;
                    case CODE.PROFILE_IMAGE:
                        processInstance.setProfileImage(response, processInstance);
                        break;
                    case CODE.LOAD_PROJECTS:
                        processInstance.saveProjectsandTaskTypesToDB(response, processInstance);
                        break;
                    case CODE.TASK_ACTIVITY:
                        // A non-numeric value throws NumberFormatException, which the
                        // RuntimeException handler below prints.
                        loginInstance.setTaskActivity(response, Integer.parseInt(nameValuePairs.get(0).getValue()));
                        break;
                    case CODE.LOGIN:
                        if(response.trim().equals("Connection Timeout"))
                        {
                            loginInstance.setTimeout();
                        }
                        else
                        {
                            loginInstance.loginResponse(response);
                        }
                        break;
                    case CODE.TASK_DELETE:
                        processInstance.deleteTask(response, timesheetId);
                        break;
                    case CODE.TASK_REQUEST:
                        processInstance.setTasks(response);
                }
            }
            else if (httpResponse != null) 
            {
                switch (code)
                {
                    case CODE.PHOTO_RESPONSE:
                        processInstance.setUserPhoto(httpResponse);
                }
            }
        }
        catch (RuntimeException e)
        {
            // A runtime failure in any callback is printed and ends this thread. A task sync
            // releases its lock and shows the failure, as the sync watchdog does.
            e.printStackTrace();
            if (code == CODE.TASK_SYNC || code == CODE.TASK_LOCAL_SYNC)
            {
                processInstance.setSyncLock(false);
                processInstance.setSyncIcon(false, false);
            }
        }
    }
}
