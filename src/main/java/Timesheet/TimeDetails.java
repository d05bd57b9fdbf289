package Timesheet;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is used to change/hold the values of from and to time.
 */
public class TimeDetails implements Comparable{
    public String fromTime = "", toTime = "", hour = "0.00";
    public int isProgress = 0, timeSheetDetailId = 0, localDetailId = 0;
    
    /**
     * Orders entries by from time, earliest first. Both times are put on today's date, so only the
     * clock time counts. Times that do not parse, such as an empty one or a 24-hour "HH:mm", are
     * ordered by their text.
     */
    @Override
    public int compareTo(Object o) {
        String from1 = removeSecond(((TimeDetails)o).fromTime);
        String from2 = removeSecond(fromTime);
        
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        try {
            Date fromDate1 = format.parse(today+" "+from1);
            Date fromDate2 = format.parse(today+" "+from2);
            return fromDate2.compareTo(fromDate1);
        } catch (Exception e) {
            return from2.compareTo(from1);
        }
    }
    /**
     * Method to remove seconds from the from time.
     * @param from 
     */
    private String removeSecond(String from){
        String result = from;
        String[] spl = from.split(":");
        // Drops the seconds, e.g. "10:15:30 AM" becomes "10:15 AM". A three-part time must have a
        // space before its AM/PM marker.
        if(spl.length==3){
            String[] spl1 = from.split(" ");
            result = spl[0].trim() + ":" + spl[1].trim()+ " "+spl1[1].trim();
        }
        return result;
    }
}
