/*
 * Shows a list of time intervals as rows of "from to to" labels on a transparent panel that sits
 * inside a scroll pane. setTimeDetails clears the panel, sorts the map's entries and adds one row
 * per entry through addTimeDetail. addTimeDetail shows times in 12-hour form or, in 24-hour mode,
 * converts AM/PM text to HH:mm. The fields y and h carry the row offset and the reported height
 * from one call to the next, and each refresh resets them. The size field, set at the end of
 * setTimeDetails, is null until the first refresh.
 */
package Timesheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class TimesheetTimeDetails extends javax.swing.JPanel implements javax.swing.Scrollable{

    /**
     * Top offset for the next row; it grows by 25 for each row.
     */
    private int y = 0;
    /**
     * Grows by 35 for each row, while y grows by 25, so three rows give y 75 and h 105; h is the
     * value returned and used as the preferred viewport height.
     */
    private int h = 0;
    private Dimension size;
    private boolean isRailwayFormat;
    
    TimesheetTimeDetails(boolean isRailwayFormat){
        this.isRailwayFormat = isRailwayFormat;
        setOpaque(false);
        setBorder(null);
    }

    /**
     * Both orientations scroll by 5 pixels.
     */
    private int getIncrement(int orientation) {
        if (orientation == SwingConstants.HORIZONTAL)
            return 5;
        else
            return 5;
    }
    

    /**
     * If a time fails to parse, the exception is swallowed and that label stays blank. A blank
     * toTime shows a clock icon instead of text.
     */
    private void addTimeDetail(String fromTime, String toTime, boolean isPause){
        JPanel pnlRow = new javax.swing.JPanel();
        pnlRow.setOpaque(false);
        JLabel lblFromTime = new javax.swing.JLabel();
        JLabel lblTo = new javax.swing.JLabel();
        JLabel lblToTime = new javax.swing.JLabel();
        // With a null layout, every label and row is placed only by setBounds, and rows stack
        // through y.
        setLayout(null);
        pnlRow.setLayout(null);
        lblFromTime.setFont(new java.awt.Font("Open Sans", 0, 12));
        String temp = fromTime;
        String[] split = temp.split(":");
        // A value like "09:30:00 AM" splits into three parts on ':' and is shown as "09:30 AM", or
        // "09:30" in 24-hour mode. One without a suffix, like "14:05:30", is shown as "14:05".
        if(split.length==3){
            // spl[1] is the text after the first space, such as "AM".
            String[] spl = temp.split(" ");
            if(isRailwayFormat && spl.length>1){
                try{
                SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm a");
                // For example, "09:30:00 PM" is parsed as "09:30 PM" and shown as "21:30".
                Date dateObj = curFormater.parse(split[0]+":"+split[1]+" "+spl[1]);
                SimpleDateFormat curFormater1 = new SimpleDateFormat("HH:mm"); 
                lblFromTime.setText(curFormater1.format(dateObj));
                }catch(Exception ex){}
            }else{
                lblFromTime.setText(split[0]+":"+split[1]+(spl.length>1 ? " "+spl[1] : ""));
            }
        }else{
            if(isRailwayFormat){
                // Text without AM or PM is taken to be 24-hour already and is shown unchanged.
                if(!temp.contains("AM") && !temp.contains("PM")){
                    lblFromTime.setText(temp);
                }else{
                    try{
                    SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm a");
                    Date dateObj = curFormater.parse(temp);
                    SimpleDateFormat curFormater1 = new SimpleDateFormat("HH:mm"); 
                    lblFromTime.setText(curFormater1.format(dateObj));
                    }catch(Exception ex){}
                }
            }else{
                lblFromTime.setText(temp);
            }
        }
        
        pnlRow.add(lblFromTime);
        // In 24-hour mode the from label is shifted 15 pixels to the right.
        if(isRailwayFormat)
            lblFromTime.setBounds(15, 0, 60, 20);
        else
            lblFromTime.setBounds(0, 0, 60, 20);
        
        lblTo.setFont(new java.awt.Font("Open Sans", 0, 13));
        lblTo.setText("to");

        pnlRow.add(lblTo);
        lblTo.setBounds(80, 0, 25, 20);

        lblToTime.setFont(new java.awt.Font("Open Sans", 0, 12));
        // Because of trim, a toTime of only spaces also counts as an open interval.
        if(toTime.trim().equals("")){
            lblToTime.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/time.png")));
        }else{
            lblToTime.setIcon(null);
            if(isRailwayFormat){
                if(!toTime.contains("AM") && !toTime.contains("PM")){
                    lblToTime.setText(toTime);
                }else{
                    try{
                    SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm a");
                    Date dateObj = curFormater.parse(toTime);
                    SimpleDateFormat curFormater1 = new SimpleDateFormat("HH:mm"); 
                    lblToTime.setText(curFormater1.format(dateObj));
                    }catch(Exception ex){}
                }
            }else{
                lblToTime.setText(toTime);
            }
        }
        pnlRow.add(lblToTime);
        lblToTime.setBounds(115, 0, 70, 20);
        pnlRow.setBounds(0, y, 190, 25);
        add(pnlRow);
        
        // Paused rows draw all three labels in white.
        if(isPause){
            lblFromTime.setForeground(Color.white);
            lblTo.setForeground(Color.white);
            lblToTime.setForeground(Color.white);
        }
        
        y+=25;
        h+=35;
        // The panel's own height becomes 25 times the number of rows, which is smaller than h.
        setSize(190 ,y);
    }
    
    /**
     * Only labels directly inside the row panels are changed. A false isRunning leaves the colours
     * as they are and does not reset them.
     */
    protected void setTimeForeground(boolean isRunning){
        int c = this.getComponentCount();
        for(int i=0;i<c;i++){
            Component component = this.getComponent(i);
            if(component instanceof JPanel){
                JPanel pnlTemp = (javax.swing.JPanel)component;
                int c1 = pnlTemp.getComponentCount();
                for(int j=0;j<c1;j++){
                    Component component1 = pnlTemp.getComponent(j);
                    if(component1 instanceof JLabel){
                        JLabel lbl = (JLabel)component1;
                        if(isRunning)
                            lbl.setForeground(Color.white);
                    }
                }
            }
        }
    }
    
    /**
     * Returns the total height h. Clearing the components and resetting y and h are needed, or new
     * rows would stack below the old ones. When isProgress is 1, closed intervals come first and
     * open ones (blank toTime) after them, so a running interval ends the list.
     */
    protected int setTimeDetails(HashMap<Integer, TimeDetails> timeMap, int isProgress, boolean isPause){
        this.removeAll();
        this.revalidate();
        y = 0; h = 0;
        List<TimeDetails> detailList = new ArrayList<TimeDetails>(timeMap.values());
        // The sort uses the natural ordering of TimeDetails.
        Collections.sort(detailList);
        if(isProgress==1){
            for(TimeDetails tDetail : detailList){
                if(!tDetail.toTime.trim().equals("")){
                    addTimeDetail(tDetail.fromTime, tDetail.toTime, isPause);
                }
            }
            for(TimeDetails tDetail : detailList){
                if(tDetail.toTime.trim().equals("")){
                    addTimeDetail(tDetail.fromTime, tDetail.toTime, isPause);
                }
            }
        } else {
            for(TimeDetails tDetail : detailList){
                addTimeDetail(tDetail.fromTime, tDetail.toTime, isPause);
            }
        }
        // getPreferredScrollableViewportSize reads this value.
        size = new Dimension(190, h);
        return h;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return size;
    }

    /**
     * Returning false keeps the panel's own width, so the scroll pane shows a bar when the panel
     * is wider than the view.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return getIncrement(orientation);
    }

    /**
     * The block increment equals the unit increment, so a page scroll also moves 5 pixels.
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return getIncrement(orientation);
    }
    
}
