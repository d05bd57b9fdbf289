/*
 * Models one timesheet row: its project and task fields, a map of timed intervals (TimeDetails),
 * and a one-second Swing Timer that advances the shown clock while it runs. onStart makes this
 * entry the static OutputProcess.activeTask, stopping any earlier one, starts the timer and, on a
 * local start, opens an interval. onStop stops the timer; on a local stop tsStop closes open
 * intervals, drops those shorter than a minute, totals the rest into the decimal `hour` string and
 * saves through processInstance. Registered listeners share one TimesheetEvent for start, stop,
 * reload and tick callbacks. Times arrive as "hh:mm:ss a", "hh:mm a" or 24-hour "HH:mm", so
 * helpers pick a parser by looking for AM/PM.
 */
package Timesheet;

import GUI.AddTaskFrame;

import OutputController.OutputProcess;
import OutputController.ProcessInterface;
import OutputController.ProjectEntry;
import OutputController.TaskType;

import Shared.TaskActivity;

import Task.TaskEntry;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Timer;

/**
 * Raw Comparable: compareTo casts its argument to TimesheetEntry, so comparing against any other
 * type throws ClassCastException.
 */
public class TimesheetEntry implements Comparable
{
	/**
	 * localTimesheetId -1 marks an entry not yet stored: onStart then calls addNewTask, and
	 * closeAddTaskFrame looks up the frame under -1. A timeSheetId of 0 means no server id, so
	 * compareTo falls back to local ids and deleteTimesheet sends no delete request.
	 */
	public int localTimesheetId=-1,timeSheetId=0,taskTypeId=0,projectId,projectTaskId=0,isBillable=0,taskNumber;
	/**
	 * syncStatus starts as "A"; start, stop and edit switch it to "U" only when it is not "A", so
	 * "A" is kept. hour holds decimal hours in hundredths ("1.50" is 1 h 30 min); entryDate is
	 * yyyy-MM-dd.
	 */
	public String approveBy="",activityName="",projectName,taskType,projectCode="",notes="",syncStatus="A",totalHour="",entryDate,hour="",invoiceId="",approval="";
	public Color projectColor;
	private Timer tmr;
	private TimesheetEvent te;
	public Calendar now;
	private ProcessInterface processInstance;
	private List<TimesheetListener> eventList;
	/**
	 * tHour and tMin are the displayed clock, sec counts timer ticks within the current minute,
	 * and isProgress is 1 while the entry is running.
	 */
	public int tHour=0,tMin=0,sec=0,isProgress=0;
	/**
	 * Added to the task frame's interval totals in setTotalHour.
	 */
	public long directHour=0,directMin=0;
	/**
	 * Keyed by each TimeDetails' localDetailId.
	 */
	public HashMap<Integer,TimeDetails> detailMap;
	public boolean saveStart=false,isFuture=false;
	public String estimateHour="",approvedDate="";
	public long clientLastUpdated=0,lastupdateddate=0;
	/**
	 * Set on a non-local start of an entry dated other than today; tsStop then ends the open
	 * interval at 11:59 PM and removes the entry locally.
	 */
	private boolean isPreviousTaskRunning = false;
	/**
	 * When false, the next onStart skips its sync and sets the flag back to true.
	 */
	public boolean syncFlag=true,importFlag=false;
	public TimesheetEntry(ProcessInterface processInstance)
	{
		this.processInstance = processInstance;
		// timesheetListener is an instance field initialiser, and those run before this
		// constructor body, so it is already set here; the timer fires every 1000 ms on the Swing
		// event thread.
		tmr = new Timer(1000 ,timesheetListener);
		te = new TimesheetEvent(this);
		eventList = new ArrayList<TimesheetListener>();
		detailMap = new HashMap<Integer,TimeDetails>();
		projectColor = Color.lightGray;
	}	
    /**
     * Closes every running interval at now (or at 11:59 PM for a carried-over entry), deletes
     * intervals with no whole minute, and rebuilds `hour` from the new spans plus the
     * already-closed ones before saving and reloading listeners.
     */
    private void tsStop(boolean isIdle) 
    {
		long 	diffHours 		= 0,
				diffMin 		= 0,
				totHour 		= 0,
				totMin			= 0;
		
		// Iterates a shallow clone so detailMap can be changed inside the loop without a
		// ConcurrentModificationException; the TimeDetails objects are shared, so field changes
		// still reach detailMap.
		HashMap<Integer,TimeDetails> tempMap = (HashMap<Integer,TimeDetails>) detailMap.clone();
    	Iterator it = tempMap.entrySet().iterator();
    	while (it.hasNext()) 
    	{
	        Map.Entry entry = (Map.Entry) it.next();
	        TimeDetails detail = (TimeDetails) entry.getValue();
	        // Only running intervals are closed; finished ones only feed the totHour/totMin total.
	        if(detail.isProgress == 1)
	        {
	        	updateClientLastUpdateTime();
	        	if(!syncStatus.trim().equals("A"))
					syncStatus="U"; 
	        	detail.isProgress = 0;
	        	DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
	        	String fromTime="",toTime="";
	        	if(isPreviousTaskRunning)
	        	{
	        		// a task carried over from a previous day is closed at the end of that day
	        		toTime = "11:59 PM";
	        		detail.toTime = "11:59 PM";
	        	}
	        	else
	        	{
	        		Calendar cal = Calendar.getInstance();
	        		// After an idle stop the end is moved back by the auto-pause interval, e.g.
	        		// idle stop at 10:20 with a 5-minute interval ends the interval at 10:15.
	        		if(isIdle)
	        		{
	        			int pauseInterval = processInstance.getAutoPauseInterval();
	        			cal.add(Calendar.MINUTE, -pauseInterval);
	        		}
	        		toTime = dateFormat.format(cal.getTime());
	        		detail.toTime = toTime;
	        	}
	        	// onStart stores the start with seconds ("09:15:42 AM"); reformatting to "hh:mm a"
	        	// ("09:15 AM") matches the end time's format for the comparison and the
	        	// difference.
	        	SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");
	        	try
				{
					Date date = format.parse(detail.fromTime);
					fromTime = dateFormat.format(date.getTime());
					detail.fromTime = fromTime;
				}
				catch(Exception e){}
	        	// Start and stop in the same minute: the interval is dropped from the active
	        	// task's map, from the copy and from storage.
	        	if(fromTime.trim().equalsIgnoreCase(toTime))
	        	{
	        		if(OutputProcess.activeTask != null)
	        		{
	        			OutputProcess.activeTask.detailMap.remove(detail.localDetailId);
	        		}
	        		it.remove();
	        		processInstance.deleteTSTimedetail(detail.localDetailId);
	        		continue;
	        	}
	        	try
		        {
		        	long[] l = calculateTimeDiff(fromTime, toTime, entryDate, entryDate);
		    		long _diffHours = l[0];
		    		long _diffMin = l[1];
		    		boolean flag = true;
		    		// No whole minute elapsed, so the interval is deleted rather than saved with
		    		// zero time.
		    		if(_diffHours == 0 && _diffMin <= 0 && sec <= 59)
		        		flag = false;
		    		if(flag)
		    		{
		    			diffHours += _diffHours;
			    		diffMin += _diffMin;
		    			// Per-interval decimal hours, e.g. 1 h 45 min becomes "1.75".
		    			String temp = timeToDecimal(_diffHours,_diffMin);
		    			detail.hour = temp;
		    			detailMap.put(detail.localDetailId, detail);
		    			processInstance.updateTSTimedetail(detail);
		    		}
		    		else
		    		{
		    			it.remove();
		    			detailMap.remove(detail.localDetailId);
		    			processInstance.deleteTSTimedetail(detail.localDetailId);
		    			continue;
		    		}
	        	}catch(Exception e){}
	        }
	        else
	        {
	        	long[] l = calculateTimeDiff(detail.fromTime,detail.toTime,entryDate,entryDate);
	        	totHour += l[0];
	        	totMin 	+= l[1];
	        }
    	}
    	
		
		// Both branches normalise minutes into hours; only the second records pauseId so the next
		// onStart reloads this entry. Example: closed 1 h 50 min plus new 0 h 25 min gives 1 h 75
		// min, then 2 h 15 min, then "2.25".
		if(diffHours <= 0 && diffMin <= 0)
		{
			isProgress = 0;
			totHour += totMin/60;
			totMin = totMin%60;
			hour = timeToDecimal(totHour,totMin);
			convertHour();
			processInstance.updateTSProgress(this);
			reload();
		}
		else
		{
			OutputProcess.pauseId = localTimesheetId;
			totHour += diffHours;
			totMin += diffMin;
			totHour += totMin/60;
			totMin = totMin%60;			
			hour = timeToDecimal(totHour,totMin);
			isProgress = 0;
			convertHour();
			processInstance.updateTSProgress(this);		
			reload();
			// A carried-over entry is removed from local storage only (delTodb false, no delete
			// request).
			if(isPreviousTaskRunning)
				deleteTimesheet(false, false);
		}
	}
	/**
	 * With isStop the static active task is just cleared; otherwise any current active task is
	 * stopped with the given flags before this entry takes its place.
	 */
	private void setActiveTask(boolean isStop,boolean localStop, boolean sync)
	{
		if(isStop)
			OutputProcess.activeTask = null;
		else
		{
			if(OutputProcess.activeTask != null)
			{
				OutputProcess.activeTask.isProgress = 0;
				OutputProcess.activeTask.onStop(localStop, sync,false);
				OutputProcess.activeTask = null;
			}
			OutputProcess.activeTask = this;
		}
	}

	/**
	 * Parses both intervals on the date from processInstance.getNow(). Overlap means interval 2
	 * starts before interval 1 ends and either ends after interval 1 starts or is running; e.g.
	 * 09:00–10:00 against 09:30–11:00 conflicts, while 09:00–10:00 against 10:00–11:00 does not.
	 * Identical strings also conflict.
	 */
	private boolean isTimeConflict(String from1,String to1,String from2,String to2,int isProgress)
	{
		// For a running pair, an empty end time stands for now and seconds are stripped from the
		// starts.
		if(isProgress == 1)
		{
			SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
			Date d = new Date();
			if(to1.trim().equals(""))
				to1 = format.format(d);
			if(to2.trim().equals(""))
				to2 = format.format(d);
			
			// "09:15:42 AM" splits on ":" into three parts and is rebuilt as "09:15 AM".
			String[] spl = from1.split(":");
			if(spl.length == 3)
			{
				String[] spl1 = from1.split(" ");
				from1 = spl[0].trim()+":"+spl[1].trim()+" "+spl1[1].trim();
			}
			spl = from2.split(":");
			if(spl.length == 3)
			{
				String[] spl1 = from2.split(" ");
				from2 = spl[0].trim()+":"+spl[1].trim()+" "+spl1[1].trim();
			}
		}
		boolean isConflict = false;
		// A parse failure in the first block leaves these calendars at the current time.
		Calendar fromCalc = Calendar.getInstance();
		Calendar toCalc = Calendar.getInstance();
		String _entryDate = new SimpleDateFormat("yyyy-MM-dd").format(processInstance.getNow().getTime());
		try
		{
			Date fromDate = null;
			if(!from1.contains("AM") && !from1.contains("PM"))
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				fromDate = format.parse(_entryDate+" "+from1);
			}
			else
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
				fromDate = format.parse(_entryDate+" "+from1);
			}
			fromCalc = Calendar.getInstance();
			fromCalc.setTime(fromDate);
			
			Date toDate = null;
			if(!to1.contains("AM") && !to1.contains("PM"))
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				toDate = format.parse(_entryDate+" "+to1);
			}
			else
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
				toDate = format.parse(_entryDate+" "+to1);
			}
			toCalc = Calendar.getInstance();
			toCalc.setTime(toDate);
			
		}
		catch(Exception e){}
		
		Calendar fCalc = Calendar.getInstance();
		Calendar tCalc = Calendar.getInstance();
		try
		{
			
			Date fromDate = null;
			if(!from2.contains("AM") && !from2.contains("PM"))
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				fromDate = format.parse(_entryDate+" "+from2);
			}
			else
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
				fromDate = format.parse(_entryDate+" "+from2);
			}
			fCalc.setTime(fromDate);
			
			Date toDate = null;
			if(!to2.contains("AM") && !to2.contains("PM"))
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				toDate = format.parse(_entryDate+" "+to2);
			}
			else
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
				toDate = format.parse(_entryDate+" "+to2);
			}
			tCalc.setTime(toDate);
			
			// A parse failure in this block skips the test and returns false.
			if(fCalc.before(toCalc) && (tCalc.after(fromCalc) || isProgress == 1))
				isConflict = true;
			else if(from1.equalsIgnoreCase(from2) && to1.equalsIgnoreCase(to2))
				isConflict = true;
		}
		catch(Exception e){}
		return isConflict;
	}
	
	/**
	 * True when the time, parsed on entryDate, lies after the current moment. Unparseable input,
	 * such as the empty end of a running interval, prints a stack trace and counts as not future.
	 */
	private boolean checkFutureTime(String from)
	{
		boolean isFuture = false;
		try
		{
			String[] spl = from.split(":");
			if(spl.length == 3)
			{
				String[] spl1 = from.split(" ");
				from = spl[0].trim()+":"+spl[1].trim()+" "+spl1[1].trim();
			}
			SimpleDateFormat format = null;
			if(!from.contains("AM") && !from.contains("am") && !from.contains("PM") && !from.contains("pm"))
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			else
				format  = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
			Date d = format.parse(entryDate+" "+from);
			Calendar entry = Calendar.getInstance();
			entry.setTimeInMillis(d.getTime());
			Calendar current = Calendar.getInstance();
			if(entry.after(current))
				isFuture = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isFuture;
	}
	
	/**
	 * Sums all intervals into tHour/tMin and returns true only when the total is positive;
	 * otherwise the clock fields are left unchanged.
	 */
	private boolean calculateTimeDetail()
	{
		boolean flag = false;
		long diffHours = 0,diffMin = 0;
		Iterator it = detailMap.entrySet().iterator();
		while (it.hasNext()) 
		{
	        Map.Entry entry = (Map.Entry) it.next();
	        TimeDetails detail = (TimeDetails) entry.getValue();
	        if(!detail.toTime.trim().equals(""))
	        {
	        	long[] l = calculateTimeDiff(detail.fromTime,detail.toTime,entryDate,entryDate);
	    		diffHours += l[0];
	    		diffMin 	+= l[1];
	        }
	        else
	        {
	        	String temp1 = detail.fromTime;
	        	String[] spl = temp1.split(":");
	        	String temp2 = temp1;
	        	if(spl.length == 3)
				{
					String[] spl1 = temp1.split(" ");
					temp2 = spl[0].trim()+":"+spl[1].trim()+" "+spl1[1].trim();
				}
	        	Date d = new Date();				
				String currentEntryDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
				String currentTime = new SimpleDateFormat("hh:mm a").format(d);
				// A running interval is measured from its start on entryDate to now on today's
				// date, so a run begun yesterday counts through midnight.
				long[] l = calculateTimeDiff(temp2,currentTime,entryDate,currentEntryDate); 
				diffHours += l[0];
				diffMin += l[1];
	        }
		}
		
		if(diffHours > 0 || diffMin > 0)
		{
			flag = true;
			diffHours += diffMin/60;
			diffMin = diffMin%60;
			tHour = (int)diffHours;
			tMin = (int)diffMin;
		}
		return flag;
	}
	public void openTimesheet(boolean isTask)
	{
		processInstance.openTimesheet(100,100,this,false, isTask);
	}
	public boolean isRailwayFormat()
	{
		return processInstance.isRailwayFormat();
	}
	public boolean isTaskRequired()
	{
		return processInstance.isTaskRequired();
	}
	/**
	 * Formats the clock as H:MM, e.g. tHour 2 and tMin 5 give "2:05".
	 */
	public String getTime()
	{
		StringBuilder sb = new StringBuilder(tHour+":");
		if(tMin <= 9)
			sb.append("0"+tMin);
		else
			sb.append(tMin);
		return sb.toString();
	}
	public int getListenerSize()
	{
		return eventList.size();
	}
	public void setProjectTasktypeRegistry(int projectId,int taskTypeId)
	{
		processInstance.setProjectTasktypeRegistry(projectId, taskTypeId);
	}
	public int getProjectidFromRegistry()
	{
		return processInstance.getProjectidFromRegistry();
	}
	public int getTaskTypeidFromRegistry()
	{
		return processInstance.getTasktypeidFromRegistry();
	}
	/**
	 * A server delete request is sent only when the entry has a server id and both flags are true;
	 * the local delete and the total refresh always run.
	 */
	public void deleteTimesheet(boolean delTodb,boolean delRequest)
	{
		processInstance.deleteTimesheet(localTimesheetId,delTodb);
		processInstance.changeTotalHour();		
		if(timeSheetId > 0 && delTodb && delRequest)
			processInstance.deleteRequest(timeSheetId);
	}
	public void requestProject()
	{
		processInstance.requestProject();
	}
	public HashMap<Integer,TaskActivity> getTSActivity()
	{
		return processInstance.getTSActivity();
	}
	/**
	 * Returns a message for the first interval whose start or end lies after now, or "" when none
	 * does; the current time is shown in 24- or 12-hour form per isRailwayFormat.
	 */
	public String checkFutureTime()
	{
		String result = "";
		Iterator _it = detailMap.entrySet().iterator();
		while (_it.hasNext()) 
		{
	        Map.Entry _entry = (Map.Entry) _it.next();
	        TimeDetails td = (TimeDetails) _entry.getValue();
	        String cTime = null;
	        if(isRailwayFormat())
	        	 cTime = new SimpleDateFormat("HH:mm").format(new Date());
	        else
	        	cTime = new SimpleDateFormat("hh:mm").format(new Date());	        
	        boolean fromFuture = checkFutureTime(td.fromTime);
			if(fromFuture)
			{
				result = "Time Entry "+td.fromTime+" to "+td.toTime+" is greater than the current time ("+cTime+")";
				break;
			}
			boolean toFuture = checkFutureTime(td.toTime);
			if(toFuture)
			{
				result = "Time Entry "+td.fromTime+" to "+td.toTime+" is greater than the current time ("+cTime+")";
				break;
			}
		}
		return result;
	}
	/**
	 * Checks first each pair of this entry's own intervals, then each of its intervals against
	 * every interval of every other entry from processInstance.getTimesheetMap(). The !isConflict
	 * guards keep the first hit, though the loops run to the end. The running flag passed is that
	 * of the second interval.
	 */
	public boolean calculateTimeConflict()
	{
		boolean isConflict = false;
		List<TimeDetails> timeList = new ArrayList<TimeDetails>(detailMap.values());
		Iterator _it = detailMap.entrySet().iterator();
		while (_it.hasNext()) 
		{
	        Map.Entry _entry = (Map.Entry) _it.next();
	        TimeDetails td = (TimeDetails) _entry.getValue();
	        for(TimeDetails tDetails : timeList)
	        {
	        	if(td.localDetailId != tDetails.localDetailId)
	        	{
					if(!isConflict)
						isConflict = isTimeConflict(td.fromTime,td.toTime,tDetails.fromTime,tDetails.toTime,tDetails.isProgress);					
	        	}
	        	else
	        	{
	        		// An interval compared with itself conflicts only when it starts and ends at
	        		// the same time.
	        		if(td.fromTime.trim().equalsIgnoreCase(td.toTime.trim()))
						isConflict = true;
	        	}
	        }
		}
		
		//check against the time details of the other timesheet entries
		if(!isConflict)
		{
			_it= detailMap.entrySet().iterator();
			while (_it.hasNext()) 
			{
		        Map.Entry _entry = (Map.Entry) _it.next();
		        TimeDetails tDetails = (TimeDetails) _entry.getValue();
		        HashMap<Integer,TimesheetEntry> tsMap = processInstance.getTimesheetMap();
				Iterator it = tsMap.entrySet().iterator();
		        while (it.hasNext()) 
		        {
			        Map.Entry entry = (Map.Entry) it.next();
			        TimesheetEntry tsEntry = (TimesheetEntry) entry.getValue();
			        // Entries are matched by localTimesheetId so this entry is not compared with
			        // itself.
			        if(tsEntry.localTimesheetId != localTimesheetId)
			        {
					     Iterator iterate = tsEntry.detailMap.entrySet().iterator();
					     while(iterate.hasNext()) 
					     {
						     Map.Entry mEntry = (Map.Entry) iterate.next();
						     TimeDetails td = (TimeDetails) mEntry.getValue();
						     if(!isConflict)
						     	isConflict = isTimeConflict(tDetails.fromTime,tDetails.toTime,td.fromTime,td.toTime,td.isProgress);					
			  	         }
			        }
			     }
			}
		}
		return isConflict;
	}
	public boolean getTimestamp()
	{
		return processInstance.getTimestamp();
	}
	/**
	 * Normalises an estimate to H:MM. One decimal digit is read as tenths: "1.5" is 50 hundredths,
	 * so "1:30", and "2.3" gives "2:18"; "2.25" gives
	 * "2:15"; ".75" gives "0:45"; "3" gives "3:00"; ":30" gives "0:30"; "2:" gives "2:00". Input
	 * whose digits are all zero gives "".
	 */
	public String formatHours(String temp)
	{
		if(temp.contains("."))
		{
			String[] split = temp.split("\\.");
			String temp1 = split[1];
			// One digit is padded to hundredths: "1.5" gives "50".
			if(temp1.trim().length() == 1)
				temp1 = temp1.trim()+"0";
			Double d = Double.parseDouble(temp1);
	    	// Hundredths become minutes: 25 × 0.6 = 15.0; String.valueOf gives "15.0", split keeps
	    	// "15".
	    	double min =  d * 0.6;
	    	double roundOff = Math.round(min);
	    	String t = String.valueOf(roundOff);
	    	String[] spl = t.split("\\.");
	    	String estimation = split[0];
	    	if(estimation.trim().equals(""))
	    		estimation = "0"; 
	    	String str = spl[0];
	    	// Minute text is cut to two characters; "99" gives 59.4, rounded to 59.
	    	if(str.length() > 2)
	    		str = str.substring(0,2);
	    	if(str.length() < 2)
	    		estimation = estimation+":0"+str;
	    	else
	    		estimation = estimation+":"+str;
	    	return estimation; 
		}
		else if(!temp.contains(":"))
		{
			if(!temp.trim().equals(""))	
				return temp+":00";
		}
		else if(temp.contains(":"))
		{
			String time = "";
			String[] split = temp.split(":");					
			int len = temp.length();
			boolean empty = true;
			// getNumericValue returns -1 for ':' and 0 for '0', so only a nonzero digit clears
			// `empty`.
			for(int i=0;i<len;i++)
			{
				int n = Character.getNumericValue(temp.charAt(i));
				if(n > 0)
					empty = false;
			}
			if(!empty)
			{
				// String.split drops trailing empty strings, so "2:" yields one part and becomes
				// "2:00".
				if(split.length == 1)
					time = temp+"00";
				else if(split.length == 2)
				{
					String first = split[0].trim();
					if(first.equals(""))
						time =  "0";
					else
						time = first;
					if(split[1].trim().equals("0"))
						time = time + ":"+"00";
					else
						time = time + ":"+split[1].trim();
				}
			}
			else
				return "";
			return time;
		}
		// Reached only for blank input without "." or ":", which is returned unchanged.
		return temp;
	}
	public boolean isTSRunning()
	{
		return tmr.isRunning();
	}
	/**
	 * Returns {hours, minutes} between two times on the given dates, cut to whole minutes; the
	 * parser is chosen from fromTime alone. Example: "09:10 AM" to "11:55 AM" is 9900 s, 2 h and
	 * 2700 s left, so 45 min. A parse failure returns {0, 0}, and an end before the start gives
	 * negative values.
	 */
	public long[] calculateTimeDiff(String fromTime,String toTime,String fromEntry,String toEntry)
	{
		long[] l = new long[2];
		try
	   	{
			DateFormat dateFormat = null;
			if(!fromTime.contains("AM") && !fromTime.contains("am") && !fromTime.contains("PM") && !fromTime.contains("pm"))
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			else
				dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
			Date date1 = dateFormat.parse(fromEntry+" "+fromTime);
			Date date2 = dateFormat.parse(toEntry+" "+toTime);
			long secs = (date2.getTime() - date1.getTime()) / 1000;
			long _diffHours	= secs / 3600;
	    	secs = secs % 3600;
			long totalMin = secs / 60; 
			_diffHours += totalMin/60;
			long _diffMin = totalMin % 60;
	    	l[0] = _diffHours;l[1]=_diffMin;
	   	}
	   	catch(Exception e){}
	   	return l;
	}
	/**
	 * Minutes become hundredths with rounding: 45 min gives 75, so "2.75"; 5 min gives 8.33,
	 * rounded to 8, padded to "2.08".
	 */
	public String timeToDecimal(long _diffHours,long _diffMin)
	{
		double f1 = _diffMin/0.6 ; 
	   	double roundOff = Math.round(f1);
	   	int n = (int) roundOff;
	   	String temp = _diffHours+"."+n;
	   	if(n <= 9)
	   		temp = _diffHours+".0"+n;
	   	return temp;
	}	 
	public void setEntryDate()
	{
		entryDate = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
	}
	public void setNotesAttribute(String notes)
	{
		if(!notes.trim().equals("") && !notes.trim().equalsIgnoreCase("notes"))
			this.notes = notes;
		else
			this.notes = "";
	}
	/**
	 * Converts H:MM to decimal hours by truncation: "1:30" gives "1.50", "0:01" gives 1.66, cut to
	 * "0.01". A value without ":" is kept as is; more than one ":" leaves "0".
	 */
	public void setHourAttribute(String taskHour)
	{
		String[] split = taskHour.split(":");
		hour="0";
		if(split.length == 2)
		{
			float min = Float.parseFloat(split[1]);
			float _min = (min/60) * 100;
			int i = (int) _min;
			if(i < 10)
				hour = split[0]+".0"+i;
			else
				hour = split[0]+"."+i;
		}
		else if(split.length == 1)
			hour = split[0]; 
	}
	/**
	 * "ABC - Website" gives projectName "Website" and projectCode "ABC-"; names with no hyphen or
	 * more than one are kept whole and projectCode is unchanged.
	 */
	public void setProjectAttribute(String projectName)
	{
		this.projectName = projectName;
		String[] spl = projectName.split("-");
		if(spl.length == 2)
		{
			this.projectName = spl[1].trim();
			projectCode = spl[0].trim()+"-";
		}
	}
	/**
	 * Adds the direct hours to the open task frame's interval total and writes H:MM back to it,
	 * e.g. 1:50 plus 0:20 gives 1 h 70 min, so "2:10". Negative parts become zero, and an all-zero
	 * result is shown as "".
	 */
	public void setTotalHour()
	{
		AddTaskFrame atf = OutputProcess.taskFrameMap.get(localTimesheetId);
		if(atf != null)
		{
			long[] tot = atf.getTotalHour();
			long totHour = tot[0],totMin = tot[1];
			totHour += directHour;
			totMin += directMin;
			totHour += totMin/60;
			long remMin = totMin % 60;
			String s = "";
			if(remMin < 10)
				s = "0"+String.valueOf(remMin);			
			else
				s = String.valueOf(remMin);
			
			if (totHour < 0) 
				totHour = 0;
			if (remMin < 0) 
				s = "00";
			boolean empty = true;
			String temp = totHour+":"+s;
			if(temp != null)
			{
				int len = temp.length();
				for(int i=0;i<len;i++)
				{
					int n = Character.getNumericValue(temp.charAt(i));
					if(n > 0)
						empty = false;
				}
			}
			if(!empty)
				atf.setTaskHour(temp);
			else
				atf.setTaskHour("");
		}
	}
	public void addNewTimeDetail()
	{
		AddTaskFrame atf = OutputProcess.taskFrameMap.get(localTimesheetId);
		if(atf != null)
			atf.addNewTimeDetail();
	}
	public void deleteTimeDetail(int index,int localDetailId)
	{
		AddTaskFrame atf = OutputProcess.taskFrameMap.get(localTimesheetId);
		if(atf != null)
		{
			atf.deleteTimeDetail(index);
			if(detailMap.containsKey(localDetailId))
				detailMap.remove(localDetailId);
		}
	}
	public void setFutureTime()
	{
		AddTaskFrame atf = OutputProcess.taskFrameMap.get(localTimesheetId);
		if(atf != null)
			atf.setFutureTime();
	}
	/**
	 * Holds "AM" until setMeridiem changes it.
	 */
	private String meridiem = "AM";	
	public void setMeridiem(String meridiem)
	{
		this.meridiem = meridiem;
	}
	public String getMeridiem()
	{
		return meridiem;
	}
	/**
	 * Turns the decimal `hour` into the clock: "2.25" gives 25 × 0.6 = 15, so tHour 2 and tMin 15.
	 * For "0.00" or "" the clock is rebuilt from the intervals and zeroed if they total nothing; a
	 * value without exactly one "." leaves the clock unchanged.
	 */
	public void convertHour()
	{
		if(!hour.trim().equals("0.00") && !hour.trim().equals(""))
		{
			String[] split = hour.split("\\.");
			if(split.length == 2)
			{
				int h = Integer.parseInt(split[0]);
				int m = Integer.parseInt(split[1]);
								
				if((h != 0 && m != 0) || (h == 0 && m != 0) || (h != 0 && m == 0))
				{									
					Double d = Double.parseDouble(split[1]);
					double min =  d * 0.6;
					double roundOff = Math.round(min);
					
					String temp = String.valueOf(roundOff);
					
					String[] spl = temp.split("\\.");
										
					String tempMin = spl[0].trim();
					// Minute text is cut to at most two digits before parsing.
					if(spl[0].length() > 2)
						tempMin = spl[0].trim().substring(0, 2);					
					
					tHour = Integer.parseInt(split[0].trim());
					tMin = Integer.parseInt(tempMin);
				}  
			}
		}
		else
		{
			boolean flag = calculateTimeDetail();
			if(!flag)
			{
				tHour = 0;
				tMin = 0;
			}
		}
	}
	public void addTimesheetListener(TimesheetListener tsl)
	{
		eventList.add(tsl);
	}
	public void setLocalTimesheetId()
	{
		te.setLocalTimesheetId(localTimesheetId);
	}
	public boolean isPreviousTimesheetRunning()
	{
		return isPreviousTaskRunning;
	}
	/**
	 * For an entry dated other than today, a local start hands over to
	 * processInstance.startPreviousDayTask, while a non-local start marks it carried over and runs
	 * the timer only when its intervals hold time. For today, the entry is stored if new, made
	 * active, its timer started and listeners told; a local start also opens an interval with a
	 * seconds-precision start time.
	 */
	public void onStart(boolean localStart)
	{
		processInstance.TSNotificationAlert(false);
		String temp = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		boolean isPreviousDayTask = false;
		if(!entryDate.trim().equalsIgnoreCase(temp))
			isPreviousDayTask = true;
		if(isPreviousDayTask)
		{
			if(localStart)
			{
				setActiveTask(false, localStart, false);
				processInstance.startPreviousDayTask(this);
			}
			else
			{
				setActiveTask(false, false, true);
				isPreviousTaskRunning = true;
				boolean flag = calculateTimeDetail();
				if(flag)
				{
					tmr.start(); 
					processInstance.setConnectionStatus(false, false);
					for(TimesheetListener tsl : eventList)
						tsl.onStart(te);
				}
			}
		}
		else
		{
			if(localTimesheetId == -1)
				addNewTask();
			if(!localStart)
				setActiveTask(false, localStart, true);
			else
				setActiveTask(false, localStart, false);
			tmr.start(); 
			processInstance.setConnectionStatus(false, false);
			for(TimesheetListener tsl : eventList)
				tsl.onStart(te);
			if(localStart)
			{
				isProgress = 1;
				updateClientLastUpdateTime();
				if(!syncStatus.trim().equals("A"))
					syncStatus="U";
				String fromTime = new SimpleDateFormat("hh:mm:ss a").format(new Date());
				TimeDetails td = new TimeDetails();
				td.isProgress = 1;
				td.fromTime = fromTime;
				// The new interval is saved through processInstance before it is put into
				// detailMap under its localDetailId.
				processInstance.startTimesheet(this,td);
				detailMap.put(td.localDetailId, td);
				reload();			
			}
		}
		// pauseId is read once and reset to -1; the entry last paused in tsStop is reloaded so its
		// display reflects the stop.
		HashMap<Integer,TimesheetEntry> tsMap = processInstance.getTimesheetMap();
		int tsPauseId = OutputProcess.pauseId;
		OutputProcess.pauseId = -1;
		if(tsMap.containsKey(tsPauseId))
		{
			TimesheetEntry tsEntry = tsMap.get(tsPauseId);
			tsEntry.reload();
		}
		// A local start syncs unless syncFlag was cleared, in which case the flag is restored for
		// next time.
		if(localStart && syncFlag)
			sync();
		else if(!syncFlag)
			syncFlag = true;
	}
	/**
	 * The timer always stops and listeners are always told; intervals are closed only on a local
	 * stop, and the static active task is cleared whichever entry it held. Sync runs only when
	 * both localStop and sync are true.
	 */
	public void onStop(boolean localStop,boolean sync,boolean isIdle)
	{
		processInstance.TSNotificationAlert(true);
		stopTimer();
		if(localStop)
		{
			tsStop(isIdle);
			sec = 0;
		}
		for(TimesheetListener tsl : eventList)
			tsl.onStop(te);
		setActiveTask(true, localStop, sync);
		if(localStop && sync)
			sync();		
	}
	public void sync()
	{
		processInstance.sync();
	}
	public void stopTimer()
	{
		tmr.stop();
		processInstance.setConnectionStatus(false, true);
	}
	public void reload()
	{
		for(TimesheetListener tsl : eventList)
			tsl.reload(te);
	}
	public HashMap<Integer,TaskType> fetchTaskTypes()
	{
		return processInstance.fetchTaskTypes();
	}
	public HashMap<Integer,ProjectEntry> fetchProjects()
	{
		return processInstance.fetchProjects();
	}
	public HashMap<Integer,ArrayList<Integer>> fetchProjectTaskType()
	{
		return processInstance.fetchProjectTaskType();
	}
	public void addNewTask()
	{
		processInstance.addNewTask(this);
	}
	public void editTimesheet(boolean addToMap)
	{
		if(!syncStatus.trim().equals("A"))
			syncStatus="U";
		processInstance.editTimesheet(this,addToMap);
	}
	/**
	 * Stores epoch milliseconds; the UTC zone does not alter that value.
	 */
	public void updateClientLastUpdateTime()
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		clientLastUpdated = c.getTimeInMillis();
	}
	/**
	 * An entry without a positive local id has its frame stored under -1.
	 */
	public void closeAddTaskFrame()
	{
		int taskid = -1;
		if(localTimesheetId > 0)
			taskid = localTimesheetId;
		AddTaskFrame atf = OutputProcess.taskFrameMap.get(taskid);
		if(atf != null)
		{
			atf.setVisible(false);
			OutputProcess.taskFrameMap.remove(taskid);
		}
	}
	public TaskEntry getMyTask(int projectTaskId)
	{
		return processInstance.getMyTask(projectTaskId);
	}
	public boolean isModifyBillable()
	{
		return processInstance.isModifyBillable();
	}
	/**
	 * Subtracts a direct H:MM time from `hour` and stores the result as "0.00" text in totalHour,
	 * e.g. hour "3.50" minus "1:30" (1.50) gives "2.00". The local tHour and directHour hide the
	 * fields of the same name, which stay unchanged.
	 */
	public String deleteDirectEntry(String directTime)
	{
		float tHour = Float.parseFloat(hour);
		float directHour = 0;
		
		String[] split = directTime.split(":");
		if(split.length == 2)
		{
			int min = Integer.parseInt(split[1]);
			String hour = "";
			double f1 = min / 0.6;
			double roundOff = Math.round(f1);
			int n = (int) roundOff;
			String temp1 = String.valueOf(n);
			if (temp1.length() == 1)
				hour = split[0] + ".0" + n;
			else
				hour = split[0] + "." + n;
			directHour = Float.parseFloat(hour);
		}
		else
		{
			directHour = Float.parseFloat(split[0]);
		}
		DecimalFormat df = new DecimalFormat("0.00");
		df.setMaximumFractionDigits(2);
		totalHour = df.format(tHour - directHour);
		return totalHour;
	}
	public boolean getNetConnectionStatus()
	{
		return processInstance.getNetConnectionStatus();
	}
	public void setTaskEstimate(){}
	/**
	 * Each tick adds a second; at 60 it rolls into a minute and asks processInstance to refresh
	 * totals, and 60 minutes roll into an hour. Listeners then receive the H:MM clock and
	 * two-digit seconds through the shared event.
	 */
	ActionListener timesheetListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			sec++;
			if(sec == 60) 
			{
				sec = 0;
				tMin++;
				processInstance.changeTotalHour();
			}
			if(tMin==60)
			{
				tMin = 0;
				tHour++;
			}
			String second = String.valueOf(sec);
			if(sec <= 9)
				second = "0"+sec;
			te.setTime(getTime(),second);
			for(TimesheetListener tsl : eventList)
				tsl.onTimerRunning(te);
		}
	};
	/**
	 * When neither entry has a server id, orders by local id ascending; otherwise by server id, so
	 * an entry with id 0 sorts before one that has an id. It never returns 0: equal ids give -1.
	 */
	@Override
	public int compareTo(Object o) {
		TimesheetEntry tsEntry = (TimesheetEntry) o;
		int localTimesheetId = tsEntry.localTimesheetId;
		int timesheetId = tsEntry.timeSheetId;
		if(timesheetId == 0 && this.timeSheetId == 0)
		{
			if(localTimesheetId < this.localTimesheetId)
				return 1;
			else
				return -1;
		}
		else
		{
			if(timesheetId < this.timeSheetId)
				return 1;
			else
				return -1;
		}
	}
}
