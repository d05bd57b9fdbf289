/*
 * A non-modal dialog, owned by OutputTime.mForm, that hosts an AddTaskPanel for one TimesheetEntry
 * and sizes itself to the panel's rows. At construction it takes a shallow clone of the entry's
 * detailMap. Escape and window-close both put that snapshot back and call closeAddTaskFrame, which
 * undoes entries added to or removed from the map; the TimeDetails objects themselves are shared,
 * not copied. A height field tracks the dialog height at a fixed width of 320, grows or shrinks by
 * 25 per detail row, and is reset by loadTimesheetEntry. Most public methods forward to the panel.
 */
package GUI;

import OutputView.OutputTime;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class AddTaskFrame extends JDialog implements WindowListener{
    private AddTaskPanel pnlAddTask;
    private TimesheetEntry tsEntry;
    /**
     * The starting value is always replaced in the constructor (270 or 305) and again by
     * loadTimesheetEntry (285 plus the panel's increment).
     */
    private int height = 345;
    private HashMap<Integer,TimeDetails> tempMap;

    public AddTaskFrame(TimesheetEntry tsEntry, boolean isTask){
        super(OutputTime.mForm,false);
        this.tsEntry = tsEntry;
        // Shallow copy: the map is new, but the TimeDetails values are the same objects the panel
        // edits.
        tempMap = (HashMap)tsEntry.detailMap.clone();
        String cdate = new SimpleDateFormat("MMM dd, yyyy").format(tsEntry.now.getTime());
        this.pnlAddTask = new AddTaskPanel(tsEntry);
        this.pnlAddTask.setTaskForm(isTask);
        ImageIcon icon = new ImageIcon(getClass().getResource("/Image/Task.gif"));
        setIconImage(icon.getImage());
        setResizable(false);
        this.setTitle("Task / Activity "+cdate);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(this.pnlAddTask, BorderLayout.CENTER);
        this.addWindowListener(this);        
        // Future entries start 35 px shorter than past or current ones.
        if(tsEntry.isFuture)
            height = 270;
        else
            height = 305;
        KeyStroke esc=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        // The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child component has
        // focus.
        this.pnlAddTask.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc,"escape");
        this.pnlAddTask.getActionMap().put("escape",new AbstractAction("escape"){   
            public void actionPerformed(ActionEvent ae){
                AddTaskFrame.this.setVisible(false);
                tsEntry.detailMap = tempMap ;
                tsEntry.closeAddTaskFrame();
            }
        });            
    }
    public long[] getTotalHour(){
        return pnlAddTask.getTotalHour();
    }
    public void setTaskHour(String hour){
        pnlAddTask.setTaskHour(hour);
    }
    public void setFutureTime() {
         pnlAddTask.setFutureTime();
    }
    /**
     * The dialog grows only when the panel reports that a row was really added, e.g. 305 becomes
     * 330; x and y are kept so the dialog does not jump.
     */
    public void addNewTimeDetail() {
         boolean flag = pnlAddTask.addNewTimeDetail();
         if(flag){
            height = height+25;
            int x = this.getBounds().x;
            int y = this.getBounds().y;
            this.setBounds(x, y, 320, height);
            this.setPreferredSize(new java.awt.Dimension(320, height));
        }
    }
    /**
     * On a successful delete, the dialog shrinks by one 25 px row and the entry recomputes its
     * total, since the removed row no longer counts.
     */
    public void deleteTimeDetail(int index) {
         boolean isDeleted  = pnlAddTask.deleteTimeDetail(index);
         if(isDeleted){
            height = height-25;
            int x = this.getBounds().x;
            int y = this.getBounds().y;
            this.setBounds(x, y, 320, height);
            this.setPreferredSize(new java.awt.Dimension(320, height));
            tsEntry.setTotalHour();
        }
    }
    /**
     * The argument is a delta added to the current height, not an absolute height; a negative
     * value shrinks the dialog.
     */
    public void setFrameHeight(int height){
        int x = this.getBounds().x;
        int y = this.getBounds().y;
        this.height = this.height + height;
        this.setBounds(x, y, 320, this.height);
        this.setPreferredSize(new java.awt.Dimension(320, this.height));
    }
    /**
     * Resets the base to 285 and adds the panel's row increment, minus 10 when the map is empty or
     * 25 otherwise. For example, 75 with rows gives 50, so height becomes 335. Bounds are not
     * applied here; the adjusted increment is returned to the caller.
     */
    public int loadTimesheetEntry(){
        height = 285;
        int incHeight= pnlAddTask.loadTimesheetEntry();
        if(tsEntry.detailMap.isEmpty())incHeight = incHeight - 10;
        else incHeight = incHeight - 25;
        height = height + incHeight;
        return incHeight;
    }
    /**
     * Same restore-and-close path as the Escape action; the dialog's default close operation
     * handles hiding.
     */
    public void windowClosing(WindowEvent we) {
        tsEntry.detailMap = tempMap;
        tsEntry.closeAddTaskFrame();
    }
    /**
     * Empty bodies are required by WindowListener; only windowClosing has behaviour.
     */
    public void windowClosed(WindowEvent e){

    }
    public void windowOpened(WindowEvent e){

    }
    public void windowDeiconified(WindowEvent e){

    }
    public void windowIconified(WindowEvent e){

    }
    public void windowDeactivated(WindowEvent e) {

    }
    public void windowActivated(WindowEvent e) {

    }
}
