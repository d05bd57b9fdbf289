/*
 * Swing form that creates or edits one timesheet entry stored in the shared TimesheetEntry:
 * project, task type, activity, hours, estimate, notes, billable flag and a grid of from/to time
 * rows. The constructor hides fields by comparing the entry date with today and preselects the
 * registry's last project and task type; loadTimesheetEntry fills the form from an existing entry.
 * Popups set projectId, taskTypeId and the activity through listeners, and closing a popup nulls
 * its field so the next click builds a new one. Save, Ctrl+S and Save & Start validate, then
 * saveTimesheet copies the form into tsEntry, rebuilds detailMap from the rows and edits or adds
 * the entry.
 */
package GUI;

import OutputController.OutputProcess;
import OutputController.ProjectEntry;
import OutputController.TaskType;

import Popup.ProjectPopup;
import Popup.TaskActivityPopup;
import Popup.TaskTypePopup;

import Shared.TaskActivity;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AddTaskPanel extends javax.swing.JPanel{

    /**
     * pp and ttp are the open project and task type popups, or null when none is shown; the show
     * methods build one only while the field is null, and the shared popup listener nulls both on
     * close.
     */
    private ProjectPopup pp;
    private TaskTypePopup ttp;
    /**
     * Grid whose TaskTime children are the from/to rows; every hour total in this class is summed
     * from those children, and its height grows or shrinks by 25 pixels per row.
     */
    private TimeDetailGrid tdg;
    /**
     * Arrow icons: up while a project or task type popup is open, down otherwise.
     */
    private ImageIcon up;
    private ImageIcon down;
    /**
     * -1 means no project chosen; the project listeners, setSelectedActivity and
     * loadTimesheetEntry overwrite it, and saveTimesheet stores it in tsEntry and in the registry.
     */
    private int projectId=-1;
    /**
     * -1 means no task type; save() refuses any value of 0 or less, and setTaskType maps
     * non-positive ids back to -1.
     */
    private int taskTypeId=-1;
    private TaskButton save;
    private TaskButton billable;
    /**
     * Re-entry guard for save(): set while a save runs, cleared whenever validation or saving
     * fails so the user can try again, and left set after a success, when the frame has been
     * closed.
     */
    private boolean saveEvent;
    /**
     * Set by txaNotesKeyPressed when it consumes a key, so the keyTyped that follows skips its
     * hint-text handling.
     */
    private boolean notesConsumed=false;
    /**
     * Billable state written to tsEntry.isBillable as 1 or 0 on save; the $ button, setTaskType
     * and loadTimesheetEntry change it.
     */
    private boolean billableFlag=true;
    /**
     * Tab state for the activity field: false right after it gains focus, so the next Tab release
     * only sets it; a mouse click or that first release sets it, and then a Tab moves focus on.
     */
    private boolean focusGain=false;
    /**
     * Set by the direct-entry delete icon; the next saveTimesheet then zeroes the direct hours and
     * minutes and resets the hour to tsEntry.totalHour before recomputing.
     */
    private boolean directDelete=false;
    /**
     * True for a task form; after a successful save() the entry is reloaded through
     * tsEntry.reload().
     */
    private boolean isTask=false;
    /**
     * Shared entry model: this panel reads its current values and writes every form field back
     * into it before editTimesheet or addNewTask.
     */
    private TimesheetEntry tsEntry;
    /**
     * Open activity popup, kept across keystrokes so each one only reruns the search;
     * activityPopupListener nulls it on close.
     */
    private TaskActivityPopup tap;

    /**
     * Builds the form for tsEntry. The activity field starts read-only and becomes editable here
     * only when a preselected task type is found, or later through setTaskType or
     * loadTimesheetEntry.
     */
    public AddTaskPanel(TimesheetEntry tsEntry){
        this.tsEntry=tsEntry;
        up = new ImageIcon(getClass().getResource("/Image/_up-arrow.png"));
        down = new ImageIcon(getClass().getResource("/Image/down-arrow.png"));
        // The save and billable buttons are added before initComponents, so they get the lowest
        // child indexes, which Swing paints above any later sibling they overlap in this null
        // layout.
        save=new TaskButton("Save",null,new Color(90,180,90),new Color(70,160,70),new Color(57,132,57));
        save.setToolTipText("Ctrl+S");
        save.setFont(new Font("SansSerif", Font.PLAIN, 12));
        save.setForeground(new java.awt.Color(255, 255, 255));
        save.setBounds(260,5,40,20);
        billable=new TaskButton("$",Color.white,null);
        billable.setBounds(280,60,23,23);
        billable.setFont(new Font("SansSerif", Font.PLAIN, 13));
        // The billable border is drawn only when billing may be changed; otherwise the button
        // shows just its coloured text.
        if(tsEntry.isModifyBillable())
            billable.setBorderColor(new Color(0,128,0));
        billable.setToolTipText("Billable");
        billable.setForeground(new Color(0,128,0));
        add(billable);
        add(save);
        initComponents();
        pnlTaskType.setBackground(Color.white);
        // With no forward traversal keys, Tab stays in the activity field and reaches
        // txtActivityKeyReleased, which decides where focus goes.
        txtActivity.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        pnlDirect.setVisible(false);
        lblProjectArrow.setIcon(down);
        lblTaskTypeArrow.setIcon(down);
        txtActivity.setEditable(false);
        // The grid starts at y 190, one row (25 pixels) high; addNewTimeDetail, deleteTimeDetail,
        // hourFocusLost and loadTimesheetEntry move or resize it later.
        tdg=new TimeDetailGrid(tsEntry);
        tdg.setBounds(15,190,285,25);
        add(tdg);
        // Without timestamps the hour box is read-only and shown only once it holds a value, and
        // the direct-entry labels shift left to make room for the delete icon, which shows only in
        // this mode.
        if(!tsEntry.getTimestamp()){
            pnlHour.setVisible(false);
            txtHour.setEditable(false);
            lblDirect.setBounds(95,4,100,20);
            lblDirectTime.setBounds(195,7,40,15);
            lblDelete.setBounds(255,8,12,12);
        }
        else
            lblDelete.setVisible(false);

        // The entry date is parsed as yyyy-MM-dd and set to midnight so it compares by day with
        // today below.
        Calendar tsEntryDate = Calendar.getInstance();
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateObj = curFormater.parse(tsEntry.entryDate);
            tsEntryDate.setTime(dateObj);
            tsEntryDate.set(Calendar.HOUR_OF_DAY, 0);
            tsEntryDate.set(Calendar.MINUTE, 0);
            tsEntryDate.set(Calendar.SECOND, 0);
            tsEntryDate.add(Calendar.MILLISECOND, 0);
            tsEntryDate.set (Calendar.AM_PM, Calendar.AM) ;
        } catch (Exception e) {
        }

        // Formatting today's date and parsing it back drops the time of day, giving today's
        // midnight.
        Calendar today = Calendar.getInstance();
        try{
        SimpleDateFormat cFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj = cFormater.parse(cFormater.format(new Date()));
        today.setTime(dateObj);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.set (Calendar.AM_PM, Calendar.AM) ;
        }catch(Exception e){}
        // A past entry gets no estimate; a future one is flagged in tsEntry.isFuture and loses the
        // hours and time rows, with notes moved up to y 185.
        if(tsEntryDate.before(today)){
            lblEstimateHour.setVisible(false);
            pnlEstimate.setVisible(false);
        }
        else if(tsEntryDate.after(today)){
            tsEntry.isFuture=true;
            lblHour.setVisible(false);
            pnlHour.setVisible(false);
            tdg.setVisible(false);
            pnlNotes.setBounds(15,185,285,40);
        }
        // Preselects the last used project and task type, each only if it still appears in the
        // freshly fetched maps; the task type is looked up only once the project is found. A
        // non-billable type greys the $ button.
        int pId=tsEntry.getProjectidFromRegistry();
        HashMap projectMap=tsEntry.fetchProjects();
        if(projectMap.containsKey(pId)){
            projectId=pId;
            ProjectEntry pEntry=(ProjectEntry)projectMap.get(pId);
            txtProject.setText(pEntry.name);
            int tTypeId=tsEntry.getTaskTypeidFromRegistry();
            HashMap<Integer,TaskType> tTypeMap=tsEntry.fetchTaskTypes();
            if(tTypeMap.containsKey(tTypeId)){
                taskTypeId=tTypeId;
                txtActivity.setEditable(true);
                TaskType tType=tTypeMap.get(tTypeId);
                txtTaskType.setText(tType.name);
                int isBillable=tType.isBillable;
                if(isBillable!=1){
                    billable.setBorderColor(new Color(210,210,210));
                    billable.setForeground(new Color(211,211,211));
                }
            }
        }
        // Ctrl+S is bound with WHEN_IN_FOCUSED_WINDOW, so it saves from any field in the window,
        // not only when this panel has focus.
        KeyStroke ctrls = KeyStroke.getKeyStroke("control S");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrls, "ctrls");
        getActionMap().put("ctrls", new AbstractAction("ctrls") {
            public void actionPerformed(ActionEvent ae) {
                save();
            }
        });

        // A left-button press draws the pressed gradient; the release runs save(), which restores
        // the normal gradient once validation passes.
        save.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent me){
                if((me.getModifiers()&InputEvent.BUTTON1_MASK) != 0) {
                    save.setGradient(new Color(120,190,120),new Color(100,200,100));
                    save.repaint();
                }
            }
            public void mouseReleased(MouseEvent me){
                if((me.getModifiers()&InputEvent.BUTTON1_MASK) != 0)
                    save();
            }
            public void mouseEntered(MouseEvent me){
                save.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me){
                save.setCursor(Cursor.getDefaultCursor());
            }
        });

        // Clicks toggle billableFlag and its look only when tsEntry allows billing changes;
        // otherwise the button ignores clicks and keeps the default cursor.
        billable.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent me){
                if(tsEntry.isModifyBillable()){
                    if(billableFlag){
                        billableFlag=false;
                        billable.setToolTipText("Non Billable");
                        billable.setBorderColor(new Color(210,210,210));
                        billable.setForeground(new Color(211,211,211));
                    }
                    else{
                        billableFlag=true;
                        billable.setToolTipText("Billable");
                        billable.setBorderColor(new Color(0,128,0));
                        billable.setForeground(new Color(0,128,0));
                    }
                }
            }
            public void mouseEntered(MouseEvent me){
                if(tsEntry.isModifyBillable()){
                    billable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }

            public void mouseExited(MouseEvent me){
                billable.setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * Save path: refuses a task type of 0 or less (highlighting its panel) or, when the entry
     * requires a task, no chosen task, then calls saveTimesheet(false). A non-empty result is an
     * error text: detailMap is cleared, as saveTimesheet refilled it, and saveEvent is reset for
     * another try. An empty result closes the frame, reloads task forms and syncs when the
     * connection is up.
     */
    private void save(){
        if(!saveEvent){
            saveEvent=true;
            if(taskTypeId<=0){
                saveEvent=false;
                pnlTaskType.setBackground(new Color(250,180,192));
                JOptionPane.showMessageDialog(this,"The Task Type field is required.","OutputTime",JOptionPane.INFORMATION_MESSAGE);
            }
			else if(tsEntry.isTaskRequired() && tsEntry.projectTaskId<=0){
				saveEvent=false;
				JOptionPane.showMessageDialog(this,"Please select task!","OutputTime",JOptionPane.INFORMATION_MESSAGE);
			}
            else{
                save.setGradient(new Color(90,180,90),new Color(70,160,70));
                save.repaint();
                String result=saveTimesheet(false);
                if(!result.trim().equals("")){
                    saveEvent=false;
                    tsEntry.detailMap.clear();
                    JOptionPane.showMessageDialog(this,result,"OutputTime",JOptionPane.INFORMATION_MESSAGE);
                }
                else{
                    tsEntry.closeAddTaskFrame();
                    if(isTask)
                        tsEntry.reload();
                    if(tsEntry.getNetConnectionStatus())
                        tsEntry.sync();
                }
            }
        }
    }

    /**
     * Applies a chosen activity popup item. Its name is parsed as the key into
     * tsEntry.getTSActivity(), so a non-numeric name throws NumberFormatException. A known key
     * copies task number, task id and billing into tsEntry, selects the activity's project when
     * listed and sets its task type with focus; the item text is shown either way, and a null item
     * changes nothing.
     */
    private void setSelectedActivity(JMenuItem item){
        if(item!=null){
            int key=Integer.parseInt(item.getName());
            if(tsEntry.getTSActivity().containsKey(key)){
                TaskActivity ta=tsEntry.getTSActivity().get(key);
                tsEntry.taskNumber=Integer.parseInt(ta.getTaskNumber());
                tsEntry.projectTaskId=ta.getTaskId();
                tsEntry.isBillable=ta.getBillable();
                int pId=ta.getProjectId();
                HashMap projectMap=tsEntry.fetchProjects();
                if(projectMap.containsKey(pId)){
                    projectId=pId;
                    ProjectEntry pEntry=(ProjectEntry)projectMap.get(pId);
                    txtProject.setText(pEntry.name);
                }
                // setTaskType runs after tsEntry.isBillable was set above, so for a saved entry
                // (localTimesheetId above 0) the button follows the activity's billing rather than
                // the task type's.
                setTaskType(String.valueOf(ta.getTaskTypeId()),true);
            }
            txtActivity.setText(item.getText());
        }
    }

    /**
     * Shows the activity popup filtered by the typed text. The first call builds it for the
     * current projectId and registers activityPopupListener, which nulls tap on close; later calls
     * reuse it and rerun the search. The popup sits 15 pixels left of the field's x and 23 below,
     * and exceptions while reshowing are swallowed.
     */
    private void showTaskActivity(Component com, String search){
        if(tap==null){
            tap=new TaskActivityPopup(tsEntry.getTSActivity(),activityListener,projectId);
            tap.addPopupMenuListener(activityPopupListener);
            int xPos=com.getX()-15;
            int yPos=23;
            tap.search(search,com,xPos,yPos);
            tap.showPopup(com, xPos, yPos);
        }
        else{
            int xPos=com.getX()-15;
            int yPos=23;
            tap.search(search,com,xPos,yPos);
            try{
                tap.showPopup(com, xPos, yPos);
                tap.revalidate();
                tap.repaint();
            }catch(Exception e){}
        }
    }

    /**
     * Takes the hint text or a numeric task type id as a string. The hint or an id of 0 or less
     * sets taskTypeId to -1 and keeps the activity editable only if a project is set. A positive
     * id enables the activity; if the id is in the fetched map, its name and billing are shown and
     * the required-field highlight is cleared. Focus moves to the activity only for non-hint input
     * with focus true.
     */
    private void setTaskType(String taskTypeId, boolean focus){
        if(taskTypeId.equals("Select Task Type...")){
            this.taskTypeId=-1;
            if(projectId==-1)
                txtActivity.setEditable(false);
            txtTaskType.setText(taskTypeId);
        }
        else{
            // parseInt throws for any other non-numeric text, such as a menu item whose name is
            // not a number.
            this.taskTypeId=Integer.parseInt(taskTypeId);
            if(this.taskTypeId<=0){
                this.taskTypeId=-1;
                if(projectId==-1)
                    txtActivity.setEditable(false);
                txtTaskType.setText("Select Task type...");
            }
            else{
                txtActivity.setEditable(true);
                HashMap<Integer,TaskType> typeMap=tsEntry.fetchTaskTypes();
                if(typeMap.containsKey(this.taskTypeId)){
                    TaskType tType=typeMap.get(this.taskTypeId);
                    txtTaskType.setText(tType.name);
                    pnlTaskType.setBackground(Color.white);
                    int isBillable=tType.isBillable;
                    // A saved entry keeps its own billing; only a new one takes the task type's
                    // default.
                    if(tsEntry.localTimesheetId>0)
                        isBillable=tsEntry.isBillable;
                    if(isBillable==1){
                        billableFlag=true;
                        if(tsEntry.isModifyBillable())
                            billable.setBorderColor(new Color(0,128,0));
                        billable.setForeground(new Color(0,128,0));
                        billable.setToolTipText("Billable");
                    }
                    else{
                        billableFlag=false;
                        if(tsEntry.isModifyBillable())
                            billable.setBorderColor(new Color(210,210,210));
                        billable.setForeground(new Color(211,211,211));
                        billable.setToolTipText("Non Billable");
                    }
                }
            }
            if(focus)
                txtActivity.requestFocus();
        }
    }

    /**
     * Copies the form into tsEntry and stores it, returning an empty string on success or an error
     * message. isStart marks the entry as started. Rows with both from and to filled become
     * TimeDetails in detailMap; an existing entry (localTimesheetId above 0) is edited and a new
     * one added, each only when checkFutureTime returns empty and calculateTimeConflict finds no
     * conflict.
     */
    private String saveTimesheet(boolean isStart){
        // Kept so a conflicting edit can put the previous hour back.
        String tempHour=tsEntry.hour;
        // After the direct-entry delete icon, the direct part is zeroed and the hour reset to
        // totalHour before hourFocusLost recomputes below.
        if(directDelete){
            tsEntry.directHour=0;
            tsEntry.directMin=0;
            tsEntry.hour=tsEntry.totalHour;
        }
        String result="";
        if(isStart){
            tsEntry.isProgress=1;
            tsEntry.saveStart=true;
        }
        // The focus-lost handler of the field still holding focus has not run yet, so its
        // formatting is applied here; hourFocusLost also recomputes the direct entry from the
        // rows.
        if(txtEstimate.isFocusOwner())
            txtEstimate.setText(tsEntry.formatHours(txtEstimate.getText()));
        if(txtHour.isFocusOwner() || directDelete)
            hourFocusLost();
        String activityName=txtActivity.getText();
        // The grey hint text is stored as an empty activity.
        if(activityName.trim().equalsIgnoreCase("Activity"))
            activityName="";
        tsEntry.updateClientLastUpdateTime();
        tsEntry.projectId=projectId;
        tsEntry.taskTypeId=taskTypeId;
        tsEntry.setProjectTasktypeRegistry(projectId,taskTypeId);
        tsEntry.activityName=activityName;
        tsEntry.setEntryDate();
        tsEntry.setHourAttribute(txtHour.getText());
        tsEntry.setNotesAttribute(txaNotes.getText());
        tsEntry.setProjectAttribute(txtProject.getText());
        tsEntry.estimateHour=txtEstimate.getText();
        tsEntry.taskType=txtTaskType.getText();
        if(billableFlag)
            tsEntry.isBillable=1;
        else
            tsEntry.isBillable=0;
        if(tsEntry.localTimesheetId>0){
            // The old map is cloned before clearing so a conflict can restore it.
            HashMap<Integer,TimeDetails> tempMap=(HashMap)tsEntry.detailMap.clone();
            tsEntry.detailMap.clear();
            long totHour=0L;
            long totMin=0L;
            int c=tdg.getComponentCount();
            for(int i=0;i<c;i++){
                Component component=tdg.getComponent(i);
                if (component instanceof TaskTime){
                    TaskTime detail=(TaskTime)component;
                    if(!(detail.getFrom().trim().equals("") || detail.getTo().trim().equals(""))){
                        TimeDetails td= new TimeDetails();
                        td.fromTime=detail.getFrom();
                        td.toTime=detail.getTo();
                        td.localDetailId=detail.getLocalDetailId();
                        // A row not yet saved has localDetailId 0 and takes the current
                        // OutputProcess.tdIndex, which is then lowered so the next new row gets a
                        // different id.
                        if(td.localDetailId==0){
                            td.localDetailId=OutputProcess.tdIndex;
                            OutputProcess.tdIndex--;
                        }
                        // Index 0 of the result is added to the hour total and index 1 to the
                        // minute total, both uncarried here; td.hour holds the row's decimal form
                        // from timeToDecimal.
                        long l[]=tsEntry.calculateTimeDiff(td.fromTime,td.toTime,tsEntry.entryDate,tsEntry.entryDate);
                        long diffHours=l[0];
                        long diffMin=l[1];
                        totHour+=diffHours;
                        totMin+=diffMin;
                        td.hour=tsEntry.timeToDecimal(diffHours,diffMin);
                        tsEntry.detailMap.put(td.localDetailId,td);
                    }
                }
            }
            result=tsEntry.checkFutureTime();
            if(result.trim().equals("")){
                boolean isConflict=tsEntry.calculateTimeConflict();
                if(!isConflict){
                    // Only when rows hold time is the total replaced: the direct part is added and
                    // minutes carried. Rows 1:40 and 0:50 with direct 0:30 give 1h 120m, carried
                    // to 3h 0m; rows totalling 2:00 with a direct part stored as -1h 30m give
                    // 1:30. With no row time, hour stays as setHourAttribute set it.
                    if(totHour>0 || totMin>0){
                        totHour+=tsEntry.directHour;
                        totMin+=tsEntry.directMin;
                        totHour+=(totMin/60);
                        totMin=(totMin%60);
                        tsEntry.tHour=(int)totHour;
                        tsEntry.tMin=(int)totMin;
                        tsEntry.hour=tsEntry.timeToDecimal(totHour,totMin);
                    }
                    tsEntry.convertHour();
                    tsEntry.editTimesheet(true);
                }
                else{
                    // On conflict, hour and detailMap go back to their values from before this
                    // call, and the message is returned to the caller.
                    result="Time conflict detected, Please check.";
                    tsEntry.hour=tempHour;
                    tsEntry.detailMap=tempMap;
                }
            }
        }
        else{
            // New entry: every filled row gets a fresh id from OutputProcess.tdIndex, which is
            // lowered after each use.
            int c=tdg.getComponentCount();
            long totHour=0L;
            long totMin=0L;
            for(int i=0;i<c;i++){
                Component component=tdg.getComponent(i);
                if (component instanceof TaskTime){
                    TaskTime detail=(TaskTime)component;
                    if(!(detail.getFrom().trim().equals("") || detail.getTo().trim().equals(""))){
                        TimeDetails td= new TimeDetails();
                        td.fromTime=detail.getFrom();
                        td.toTime=detail.getTo();
                        td.localDetailId=OutputProcess.tdIndex;
                        long l[]=tsEntry.calculateTimeDiff(td.fromTime,td.toTime,tsEntry.entryDate,tsEntry.entryDate);
                        long diffHours=l[0];
                        long diffMin=l[1];
                        totHour+=diffHours;
                        totMin+=diffMin;
                        td.hour=tsEntry.timeToDecimal(diffHours,diffMin);
                        tsEntry.detailMap.put(OutputProcess.tdIndex,td);
                        OutputProcess.tdIndex--;
                    }
                }
            }
            result=tsEntry.checkFutureTime();
            if(result.trim().equals("")){
                boolean isConflict=tsEntry.calculateTimeConflict();
                if(!isConflict){
				    // The add frame is closed before the totals are set and addNewTask runs.
				    tsEntry.closeAddTaskFrame();
                    if(totHour>0 || totMin>0){
                        totHour+=tsEntry.directHour;
                        totMin+=tsEntry.directMin;
                        totHour+=(totMin/60);
                        totMin=(totMin%60);
                        tsEntry.tHour=(int)totHour;
                        tsEntry.tMin=(int)totMin;
                        tsEntry.hour=tsEntry.timeToDecimal(totHour,totMin);
                    }
                    tsEntry.convertHour();
                    tsEntry.addNewTask();
                }
                else
                    result="Time conflict detected, Please check.";
            }
        }
        return result;
    }

    /**
     * Opens the project popup unless one is already open. c is the typed start character, or a
     * space when opened by click or arrow key. For the arrow at x 240 the x offset is -240, and
     * for the text field at x 5 it is -5, so both equal minus the anchor's x in pnlProject; the y
     * offset is the anchor's y (2) plus 22.
     */
    private void showProjectPopup(Component com,boolean arrow,char c){
        HashMap<Integer,ProjectEntry> projectMap=tsEntry.fetchProjects();
        if(pp==null){
            lblProjectArrow.setIcon(up);
            pp=new ProjectPopup(projectMap,c,menuListener,projectAdapter,tsEntry);
            pp.addPopupMenuListener(listener);
            int xPos=0,yPos=0;
            if(arrow)
                xPos=com.getX()-480;
            else
                xPos=com.getX()-10;
            yPos=com.getY()+22;
            pp.showPopup(com, xPos, yPos);
        }
    }

    /**
     * Opens the task type popup unless one is open, listing only the types that
     * fetchProjectTaskType links to the current projectId; when the project has no entry there, no
     * items are set here. Items are sorted and the typed character passed as the search start, and
     * offsets match showProjectPopup.
     */
    private void showTaskTypePopup(Component com,boolean isArrow,char c){
        if(ttp==null){
            lblTaskTypeArrow.setIcon(up);
            ttp=new TaskTypePopup(taskTypeListener);
            ttp.addPopupMenuListener(listener);
            HashMap<Integer,ArrayList<Integer>> projectTaskType=tsEntry.fetchProjectTaskType();
            if(projectTaskType.containsKey(projectId)){
                HashMap<Integer,TaskType> taskTypeMap=tsEntry.fetchTaskTypes();
                ArrayList<Integer> alist=projectTaskType.get(projectId);
                ttp.setMenu(alist,taskTypeMap);
                ttp.sort();
                ttp.setSearch(c);
            }
            int xPos,yPos;
            if(isArrow)
                xPos=com.getX()-480;
            else
                xPos=com.getX()-10;
            yPos=com.getY()+22;
            ttp.showPopup(com,xPos,yPos);
        }
    }

    /**
     * Recomputes the direct entry: the typed hours minus the sum of the TaskTime rows. The typed
     * text is first normalised by formatHours and, without timestamps, the hour box is shown only
     * when non-empty. A non-zero difference shows pnlDirect with the difference and stores it in
     * tsEntry.directHour and directMin; a zero difference changes neither.
     */
    private void hourFocusLost(){
        pnlHour.setBorder(new LineBorder(new java.awt.Color(221,221,221),1,true));
        String time=tsEntry.formatHours(txtHour.getText().trim());
        if(!tsEntry.getTimestamp()){
            if(time.trim().equals(""))
                pnlHour.setVisible(false);
            else{
                pnlHour.setVisible(true);
                pnlHour.setBorder(null);
            }
        }
        txtHour.setText(time);
        long totHour=0L;
        long totMin=0L;
        String[] split;
        int c=tdg.getComponentCount();
        for(int i=0;i<c;i++){
            Component component=tdg.getComponent(i);
            if(component instanceof TaskTime){
                TaskTime tTime=(TaskTime)component;
                totHour+=tTime.getHour();
                totMin+=tTime.getMin();
            }
        }
        // Row minutes are carried into hours first, e.g. 1h 75m becomes 2h 15m, so totMin stays
        // under 60 and its hundredths fit the two digits below.
        long hr=totMin/60;
        totHour+=hr;
        totMin=totMin%60;
        // Typed hours are h:mm or plain h; a one-part value that is not an integer leaves 0 hours.
        split=time.split(":");
        long hour=0;
        long min=0;
        if(split.length==2){
            hour=Integer.parseInt(split[0]);
            min=Integer.parseInt(split[1]);
        }
        else if(split.length==1){
            try{
                hour=Integer.parseInt(split[0]);
            }catch(Exception e){}
        }
        // Minutes become hundredths of an hour and are appended as two fraction digits. Typed
        // "2:30" gives min 30, and 30/0.6 = 50, so f1 = 2.50. A grid total of 1h 15m gives 15/0.6
        // = 25, so f2 = 1.25, and 2h 05m gives 2.08.
        double d = (min/0.6);
        double roundOff = Math.round(d);
        int n=(int) roundOff;
        float f1=Float.parseFloat(hour+"."+String.format("%02d", n));
        d = (totMin/0.6);
        roundOff = Math.round(d);
        int n1=(int) roundOff;
        float f2=Float.parseFloat(totHour+"."+String.format("%02d", n1));
        float f3=f1-f2;
        if(f3!=0){
            pnlDirect.setVisible(true);
            // The difference is formatted with two decimals and split back into hours and
            // hundredths, which become minutes: 1.25 gives hour 1 and 25/100*60 = 15, shown as
            // 1:15.
            DecimalFormat df = new DecimalFormat("0.00");
            df.setMaximumFractionDigits(2);
            String temp=df.format(f3);
            String[] spl = temp.split("\\.");
            int n3;
            double n2;
            if(spl.length==2){
                tsEntry.directHour=Long.parseLong(spl[0].trim());
                n3=Integer.parseInt(spl[1].trim());
                n2=(n3/100.0f)*60.0f;
                tsEntry.directMin=Math.round(n2);
                String s="";
                if(tsEntry.directMin<10)
                    s="0"+tsEntry.directMin;
                else
                    s=String.valueOf(tsEntry.directMin);
                // A difference between -1 and 0 formats with a "-0" hour part, which parses to 0,
                // so the label takes its minus from f3: typed 1:00 against rows of 1:30 reads
                // "-0:30". Whole negative hours keep their sign through the parse.
                if(tsEntry.directHour==0 && f3<0)
                    lblDirectTime.setText("-"+tsEntry.directHour+":"+s);
                else
                    lblDirectTime.setText(tsEntry.directHour+":"+s);
                // A negative difference is kept as whole hours below it plus minutes above, so
                // the sums that add it carry right: -0:30 is -1 hour and 30 minutes.
                if(f3<0 && tsEntry.directMin>0){
                    tsEntry.directHour--;
                    tsEntry.directMin=60-tsEntry.directMin;
                }
                // Three-digit hours get a wider label starting at x 205.
                if(tsEntry.directHour>=100)
                    lblDirectTime.setBounds(205,7,50,15);
            }
            else{
                // With no '.' part the whole value is hours; zero hides pnlDirect.
                tsEntry.directHour=Long.parseLong(spl[0].trim());
                tsEntry.directMin=0;
                if(tsEntry.directHour==0)
                    pnlDirect.setVisible(false);
                else
                    lblDirectTime.setText(tsEntry.directHour+":00");
            }
            // With the direct row at y 185, the grid moves to 215 and notes sit 5 pixels under the
            // grid's bottom: a one-row grid 25 high puts notes at 245.
            if(pnlDirect.isVisible()){
                pnlDirect.setBounds(15,185,285,25);
                int width=tdg.getBounds().width;
                int height=tdg.getBounds().height;
                tdg.setBounds(15,215,width,height);
                int y=215+height+5;
                int w=pnlNotes.getBounds().width;
                int h=pnlNotes.getBounds().height;
                pnlNotes.setBounds(15,y,w,h);
            }
        }
    }

    /**
     * True marks a task form, which save() reloads through tsEntry.reload() after a successful
     * save.
     */
    protected void setTaskForm(boolean isTask){
        this.isTask=isTask;
    }

    /**
     * Forwards the future-time setting to every TaskTime row.
     */
    protected void setFutureTime(){
        int c=tdg.getComponentCount();
        for(int i=0;i<c;i++){
            Component component=tdg.getComponent(i);
            if (component instanceof TaskTime){
                TaskTime detail=(TaskTime)component;
                detail.setFutureTime();
            }
        }
    }

    /**
     * Returns {hours, minutes} summed over the rows without carrying: rows 0:45 and 0:30 give {0,
     * 75}, so callers carry minutes themselves.
     */
    protected long[] getTotalHour(){
        long[] tot=new long[2];
        long totHour=0;
        long totMin=0;
        int c=tdg.getComponentCount();
        for(int i=0;i<c;i++){
            Component component=tdg.getComponent(i);
            if (component instanceof TaskTime){
                TaskTime time=(TaskTime)component;
                totHour+=time.getHour();
                totMin+=time.getMin();
            }
        }
        tot[0]=totHour;
        tot[1]=totMin;
        return tot;
    }

    /**
     * Adds a row only when no row has both from and to empty; the grid then grows by 25 and notes
     * shift down 25. Returns true when a row was added.
     */
    protected boolean addNewTimeDetail(){
        boolean flag=true,added=false;
        int c=tdg.getComponentCount();
        for(int i=0;i<c;i++){
            Component component=tdg.getComponent(i);
            if (component instanceof TaskTime){
                TaskTime time=(TaskTime)component;
                // an empty row already exists, so no new one is added
                if(time.getFrom().trim().equals("") && time.getTo().trim().equals("")){
                    flag=false;
                    break;
                }
            }
        }
        if(flag){
            added=true;
            tdg.addTimeDetailGrid();
            int h=tdg.getBounds().height;
            h+=25;
            if(pnlDirect.isVisible())
                tdg.setBounds(15,220,285,h);
            else
                tdg.setBounds(15,190,285,h);
            tdg.repaint();
            int notesY=pnlNotes.getBounds().y;
            notesY+=25;
            pnlNotes.setBounds(15,notesY,285,40);
        }
        return added;
    }

    /**
     * Removes a row through the grid and, when it reports success, shrinks the grid by 25 and
     * lifts notes by 25 to mirror addNewTimeDetail; returns the grid's result.
     */
    protected boolean deleteTimeDetail(int index){
        boolean isDeleted=tdg.deleteTimeDetail(index);
        if(isDeleted){
            int h=tdg.getBounds().height;
            h-=25;
            if(pnlDirect.isVisible())
                tdg.setBounds(15,220,285,h);
            else
                tdg.setBounds(15,190,285,h);
            tdg.repaint();
            int notesY=pnlNotes.getBounds().y;
            notesY-=25;
            pnlNotes.setBounds(15,notesY,285,40);
        }
        return isDeleted;
    }

    /**
     * Sets the hour text without recomputing the direct entry; without timestamps the box is shown
     * only when the text is non-blank.
     */
    protected void setTaskHour(String hour){
        txtHour.setText(hour);
        if(!tsEntry.getTimestamp()){
            if(hour.trim().equals(""))
                pnlHour.setVisible(false);
            else{
                pnlHour.setVisible(true);
                pnlHour.setBorder(null);
            }
        }
    }

    /**
     * Fills the form from an existing tsEntry and lays out grid, direct row and notes, returning
     * how much the frame must grow: the grid height from tdg, plus 40 when the direct row shows
     * and 10 more, but only when the entry has a non-zero total; otherwise just the grid height.
     * The same value goes to the entry's AddTaskFrame when OutputProcess.taskFrameMap holds one.
     */
    protected int loadTimesheetEntry(){
        Calendar tsEntryDate = Calendar.getInstance();
        String temp;
        Date dateObj;
        try {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
            dateObj = curFormater.parse(tsEntry.entryDate);
            tsEntryDate.setTime(dateObj);
            tsEntryDate.set(Calendar.HOUR_OF_DAY, 0);
            tsEntryDate.set(Calendar.MINUTE, 0);
            tsEntryDate.set(Calendar.SECOND, 0);
            tsEntryDate.add(Calendar.MILLISECOND, 0);
            tsEntryDate.set (Calendar.AM_PM, Calendar.AM) ;
        } catch (Exception e) {}
        Calendar today = Calendar.getInstance();
        try{
            SimpleDateFormat cFormater = new SimpleDateFormat("yyyy-MM-dd");
            temp=cFormater.format(new Date());
            dateObj = cFormater.parse(temp);
            today.setTime(dateObj);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            today.set (Calendar.AM_PM, Calendar.AM) ;
        }catch(Exception e){}
        if(!tsEntry.activityName.trim().equals("")){
            txtActivity.setText(tsEntry.activityName);
            txtActivity.setForeground(Color.black);
            txtActivity.setCaretPosition(0);
        }
        // A loaded entry allows activity editing whatever its task type.
        txtActivity.setEditable(true);
        // Null, blank or "notes" text shows the grey Notes hint.
        String content=tsEntry.notes;
        if(content==null){
            txaNotes.setText("Notes");
            txaNotes.setForeground(new Color(153,153,157));
        }
        else{
            if(content.trim().equals("") || content.trim().equalsIgnoreCase("notes")){
            txaNotes.setText("Notes");
            txaNotes.setForeground(new Color(153,153,157));
            }
            else{
            txaNotes.setText(content);
            txaNotes.setForeground(Color.black);
            }
        }
        projectId=tsEntry.projectId;
        String projectCode=tsEntry.projectCode;
        // A project code, when present, is put before the name with a space.
        if(projectCode.trim().equals(""))
            txtProject.setText(tsEntry.projectName);
        else
            txtProject.setText(tsEntry.projectCode+" "+tsEntry.projectName);
        taskTypeId=tsEntry.taskTypeId;
        txtTaskType.setText(tsEntry.taskType);
        pnlTaskType.setBackground(Color.white);
        String estimateHour=tsEntry.estimateHour;
        // A past entry shows its estimate read-only, or hides it when blank; a future entry hides
        // the hours.
        if(tsEntryDate.before(today)){
            if(estimateHour.trim().equals("")){
                lblEstimateHour.setVisible(false);
                pnlEstimate.setVisible(false);
            }
            else{
                txtEstimate.setEditable(false);
            }
        }
        else if(tsEntryDate.after(today)){
            lblHour.setVisible(false);
            pnlHour.setVisible(false);
        }
        // The estimate counts as empty unless some character has a numeric value above 0: 00:00 is
        // empty, 0:30 is not. Letters also count, as getNumericValue gives them values from 10 up.
        boolean empty=true;
        if(estimateHour!=null){
            int len=estimateHour.length();
            for(int i=0;i<len;i++){
                int n=Character.getNumericValue(estimateHour.charAt(i));
                if(n>0)
                    empty=false;
            }
        }
        if(!empty){
            txtEstimate.setText(estimateHour);
        }
        else if(tsEntryDate.before(today)){
            lblEstimateHour.setVisible(false);
            pnlEstimate.setVisible(false);
        }
        // The $ button follows the saved billing, not the task type's default.
        if(tsEntry.isBillable==1){
            billableFlag=true;
            if(tsEntry.isModifyBillable())
                billable.setBorderColor(new Color(0,128,0));
            billable.setForeground(new Color(0,128,0));
            billable.setToolTipText("Billable");
        }
        else{
            billableFlag=false;
            if(tsEntry.isModifyBillable())
                billable.setBorderColor(new Color(210,210,210));
            billable.setForeground(new Color(211,211,211));
            billable.setToolTipText("Non Billable");
        }
        // loadTimeDetails fills the rows and returns the grid's height, the base of the returned
        // value.
        int tdHeight=tdg.loadTimeDetails();
        int incHeight=tdHeight;
        int tHour=tsEntry.tHour;
        int tMin=tsEntry.tMin;
        int notesY=200;
        // A stored total is shown zero-padded as hh:mm, e.g. tHour 3 and tMin 5 give 03:05, then
        // hourFocusLost compares it with the rows to bring back the direct row.
        if(tHour!=0 || tMin!=0){
            String temp1="";
            if(tHour<10)
                temp1="0"+tHour;
            else
                temp1=String.valueOf(tHour);
            if(tMin<10)
                temp1+=":0"+tMin;
            else
                temp1+=":"+tMin;
            boolean empty1=true;
            if(temp1!=null){
                int len=temp1.length();
                for(int i=0;i<len;i++){
                    int n=Character.getNumericValue(temp1.charAt(i));
                    if(n>0)
                       empty1=false;
                }
            }
            if(!empty1){
                txtHour.setText(temp1);
                if(!tsEntry.getTimestamp()){
                    pnlHour.setVisible(true);
                    pnlHour.setBorder(null);
                }
            }
            else{
                txtHour.setText("");
                if(!tsEntry.getTimestamp())
                    pnlHour.setVisible(false);
            }
            hourFocusLost();
            notesY=200;
            // Layout example: a 50-pixel grid with the direct row shown sits at y 220, notes at
            // 230+50 = 280, and the method returns 50+40+10 = 100.
            if(pnlDirect.isVisible()){
                incHeight+=40;
                notesY=230;
                tdg.setBounds(15,220,285,tdHeight);
            }
            else
                tdg.setBounds(15,190,285,tdHeight);
            incHeight+=10;
            tdg.repaint();
            notesY+=tdHeight;
            pnlNotes.setBounds(15,notesY,285,40);
            if(OutputProcess.taskFrameMap.containsKey(tsEntry.localTimesheetId)){
                AddTaskFrame atf=OutputProcess.taskFrameMap.get(tsEntry.localTimesheetId);
                atf.setFrameHeight(incHeight);
            }
        }
        return incHeight;
    }

    /**
     * Key listener given to ProjectPopup: on Enter or Tab release it applies the armed item as
     * menuListener applies a click, then hides the popup. The item's name holds the project id; a
     * name that fails to parse leaves projectId as it was while the text still changes.
     */
    KeyAdapter projectAdapter=new KeyAdapter(){
        public void keyReleased(KeyEvent ke){
            int code=ke.getKeyCode();
            if(code==KeyEvent.VK_ENTER || code==KeyEvent.VK_TAB){
                int c=pp.getComponentCount();
                for(int i=0;i<c;i++){
                    if(pp!=null){
                        Component component=pp.getComponent(i);
                        if (component instanceof JMenuItem){
                            JMenuItem item=(JMenuItem)component;
                            if(item.isArmed()){
                                String command=item.getText();
                                pp.setVisible(false);
                                if(command.equals("Select Project...")){
                                    projectId=-1;
                                    txtActivity.setEditable(false);
                                }
                                else{
                                    try{
                                        projectId=Integer.parseInt(item.getName());
                                    }catch(Exception e){}
                                }
                                txtProject.setText(command);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Click on a project item. The hint item clears projectId and makes the activity read-only;
     * taskTypeId is left as it is.
     */
    ActionListener menuListener=new ActionListener(){
        public void actionPerformed(ActionEvent ae){
            String command=ae.getActionCommand();
            if(command.equals("Select Project...")){
                projectId=-1;
                txtActivity.setEditable(false);
            }
            else{
                JMenuItem item=(JMenuItem)ae.getSource();
                try{
                    projectId=Integer.parseInt(item.getName());
                }catch(Exception e){}
            }
            txtProject.setText(command);
        }
    };

    /**
     * Click on a task type item; its name holds the id passed to setTaskType, which then focuses
     * the activity field.
     */
    ActionListener taskTypeListener=new ActionListener(){
        public void actionPerformed(ActionEvent ae){
            String command=ae.getActionCommand();
            if(command.equals("Select Task Type...")){
                setTaskType("Select Task Type...",true);
            }
            else{
                JMenuItem item=(JMenuItem)ae.getSource();
                setTaskType(item.getName(),true);
            }
        }
    };

    ActionListener activityListener=new ActionListener(){
        public void actionPerformed(ActionEvent ae){
            JMenuItem item=(JMenuItem)ae.getSource();
            setSelectedActivity(item);
        }
    };

    /**
     * Shared by the project and task type popups: whichever closes, both fields are nulled and
     * both arrows point down, so the next open builds a new popup from current data.
     */
    PopupMenuListener listener=new PopupMenuListener(){
        public void popupMenuCanceled(PopupMenuEvent pe){}
        public void popupMenuWillBecomeInvisible(PopupMenuEvent pe){
            pp=null;
            ttp=null;
            lblProjectArrow.setIcon(down);
            lblTaskTypeArrow.setIcon(down);
        }
        public void popupMenuWillBecomeVisible(PopupMenuEvent pe){}
    };

    /**
     * Nulls tap when the activity popup closes, so the next keystroke builds a new one for the
     * current projectId.
     */
    PopupMenuListener activityPopupListener=new PopupMenuListener(){
        public void popupMenuCanceled(PopupMenuEvent pe){}
        public void popupMenuWillBecomeInvisible(PopupMenuEvent pe){
            tap=null;
        }
        public void popupMenuWillBecomeVisible(PopupMenuEvent pe){}
    };

    /**
     * With a null layout every child is placed by setBounds, which is why other methods move the
     * grid, direct row and notes by changing bounds.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        lblSaveStart = new JLabel();
        txtActivity = new JTextField();
        sprProject = new JSeparator();
        lblDate = new JLabel();
        pnlProject = new JPanel();
        txtProject = new JTextField();
        lblProjectArrow = new JLabel();
        pnlTaskType = new JPanel();
        txtTaskType = new JTextField();
        lblTaskTypeArrow = new JLabel();
        sprTaskType = new JSeparator();
        sprActivity = new JSeparator();
        pnlHour = new JPanel();
        txtHour = new JTextField();
        pnlEstimate = new JPanel();
        txtEstimate = new JTextField();
        pnlTimeDetail = new JPanel();
        pnlNotes = new JPanel();
        scrNotes = new JScrollPane();
        txaNotes = new JTextArea();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        lblEstimateHour = new JLabel();
        lblHour = new JLabel();
        pnlDirect = new JPanel();
        lblDirect = new JLabel();
        lblDirectTime = new JLabel();
        lblDelete = new JLabel();

        setBackground(new Color(255, 255, 255));
        setLayout(null);

        lblSaveStart.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        lblSaveStart.setForeground(new Color(32, 142, 211));
        lblSaveStart.setText("Save & Start");
        lblSaveStart.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblSaveStartMouseClicked(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                lblSaveStartMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                lblSaveStartMouseExited(evt);
            }
        });
        add(lblSaveStart);
        lblSaveStart.setBounds(170, 5, 90, 20);

        txtActivity.setFont(new Font("SansSerif", 0, 13)); // NOI18N
        txtActivity.setForeground(new Color(114, 114, 117));
        // Activity starts as the grey hint "Activity", which the focus handlers swap with empty
        // text and saveTimesheet stores as empty.
        txtActivity.setText("Activity");
        txtActivity.setBorder(null);
        txtActivity.setOpaque(false);
        txtActivity.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                txtActivityMouseClicked(evt);
            }
        });
        txtActivity.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtActivityFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtActivityFocusLost(evt);
            }
        });
        txtActivity.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtActivityKeyReleased(evt);
            }
        });
        add(txtActivity);
        txtActivity.setBounds(15, 95, 285, 20);

        sprProject.setForeground(new Color(221, 221, 221));
        add(sprProject);
        sprProject.setBounds(15, 55, 260, 1);

        lblDate.setFont(new Font("SansSerif", 0, 11)); // NOI18N
        lblDate.setForeground(new Color(118, 118, 118));
        add(lblDate);
        lblDate.setBounds(10, 5, 120, 20);

        pnlProject.setBorder(null);
        pnlProject.setOpaque(false);
        pnlProject.setLayout(null);

        txtProject.setEditable(false);
        txtProject.setFont(new Font("SansSerif", 0, 13)); // NOI18N
        txtProject.setForeground(new Color(85, 85, 85));
        // This text equals the item text menuListener and projectAdapter check for to clear
        // projectId.
        txtProject.setText("Select Project...");
        txtProject.setBorder(null);
        txtProject.setCursor(new Cursor(Cursor.HAND_CURSOR));
        txtProject.setOpaque(false);
        txtProject.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                txtProjectMouseClicked(evt);
            }
        });
        txtProject.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtProjectFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtProjectFocusLost(evt);
            }
        });
        txtProject.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtProjectKeyPressed(evt);
            }
        });
        pnlProject.add(txtProject);
        txtProject.setBounds(5, 2, 235, 20);

        lblProjectArrow.setHorizontalAlignment(SwingConstants.CENTER);
        lblProjectArrow.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblProjectArrow.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblProjectArrowMouseClicked(evt);
            }
        });
        pnlProject.add(lblProjectArrow);
        lblProjectArrow.setBounds(240, 2, 20, 20);

        add(pnlProject);
        pnlProject.setBounds(15, 30, 260, 25);

        // The task type panel starts in the required-field highlight; the constructor resets it to
        // white, and save() sets it again when no task type is chosen.
        pnlTaskType.setBackground(new Color(250, 180, 192));
        pnlTaskType.setBorder(null);
        pnlTaskType.setLayout(null);

        txtTaskType.setEditable(false);
        txtTaskType.setFont(new Font("SansSerif", 0, 13)); // NOI18N
        txtTaskType.setForeground(new Color(85, 85, 85));
        txtTaskType.setText("Select Task type...");
        txtTaskType.setBorder(null);
        txtTaskType.setCursor(new Cursor(Cursor.HAND_CURSOR));
        txtTaskType.setOpaque(false);
        txtTaskType.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                txtTaskTypeMouseClicked(evt);
            }
        });
        txtTaskType.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtTaskTypeFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtTaskTypeFocusLost(evt);
            }
        });
        txtTaskType.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtTaskTypeKeyPressed(evt);
            }
        });
        pnlTaskType.add(txtTaskType);
        txtTaskType.setBounds(5, 2, 235, 20);

        lblTaskTypeArrow.setHorizontalAlignment(SwingConstants.CENTER);
        lblTaskTypeArrow.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblTaskTypeArrow.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblTaskTypeArrowMouseClicked(evt);
            }
        });
        pnlTaskType.add(lblTaskTypeArrow);
        lblTaskTypeArrow.setBounds(240, 2, 20, 20);

        add(pnlTaskType);
        pnlTaskType.setBounds(15, 60, 260, 25);

        sprTaskType.setForeground(new Color(221, 221, 221));
        add(sprTaskType);
        sprTaskType.setBounds(15, 85, 260, 1);

        sprActivity.setForeground(new Color(221, 221, 221));
        add(sprActivity);
        sprActivity.setBounds(15, 117, 285, 1);

        pnlHour.setBorder(new LineBorder(new Color(221, 221, 221), 1, true));
        pnlHour.setOpaque(false);
        pnlHour.setLayout(null);

        txtHour.setFont(new Font("SansSerif", 0, 14)); // NOI18N
        txtHour.setBorder(null);
        txtHour.setOpaque(false);
        txtHour.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtHourFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtHourFocusLost(evt);
            }
        });
        txtHour.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                txtHourKeyTyped(evt);
            }
        });
        pnlHour.add(txtHour);
        txtHour.setBounds(10, 1, 69, 33);

        add(pnlHour);
        pnlHour.setBounds(15, 145, 80, 35);

        pnlEstimate.setBorder(new LineBorder(new Color(221, 221, 221), 1, true));
        pnlEstimate.setOpaque(false);
        pnlEstimate.setLayout(null);

        txtEstimate.setFont(new Font("SansSerif", 0, 14)); // NOI18N
        txtEstimate.setHorizontalAlignment(SwingConstants.RIGHT);
        txtEstimate.setBorder(null);
        txtEstimate.setOpaque(false);
        txtEstimate.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtEstimateFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtEstimateFocusLost(evt);
            }
        });
        txtEstimate.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                txtEstimateKeyTyped(evt);
            }
        });
        pnlEstimate.add(txtEstimate);
        txtEstimate.setBounds(1, 1, 75, 33);

        add(pnlEstimate);
        pnlEstimate.setBounds(210, 145, 85, 35);

        pnlTimeDetail.setOpaque(false);
        pnlTimeDetail.setLayout(new BoxLayout(pnlTimeDetail, BoxLayout.Y_AXIS));
        add(pnlTimeDetail);
        pnlTimeDetail.setBounds(15, 200, 285, 25);

        pnlNotes.setBorder(new LineBorder(new Color(221, 221, 221), 1, true));
        pnlNotes.setLayout(new BorderLayout());

        scrNotes.setBorder(null);

        txaNotes.setColumns(2);
        txaNotes.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        txaNotes.setForeground(new Color(153, 153, 157));
        txaNotes.setLineWrap(true);
        txaNotes.setRows(1);
        // Notes starts as a grey hint managed by the txaNotes key, mouse and focus handlers.
        txaNotes.setText("Notes");
        txaNotes.setWrapStyleWord(true);
        txaNotes.setBorder(null);
        txaNotes.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                txaNotesMousePressed(evt);
            }
        });
        txaNotes.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txaNotesFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txaNotesFocusLost(evt);
            }
        });
        txaNotes.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txaNotesKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                txaNotesKeyTyped(evt);
            }
        });
        scrNotes.setViewportView(txaNotes);

        pnlNotes.add(scrNotes, BorderLayout.CENTER);

        // jLabel1 and jLabel2 are white spacers that keep the notes text 3 pixels below and 5
        // pixels right of the border.
        jLabel1.setBackground(new Color(255, 255, 255));
        jLabel1.setOpaque(true);
        jLabel1.setPreferredSize(new Dimension(0, 3));
        pnlNotes.add(jLabel1, BorderLayout.PAGE_START);

        jLabel2.setBackground(new Color(255, 255, 255));
        jLabel2.setOpaque(true);
        jLabel2.setPreferredSize(new Dimension(5, 0));
        pnlNotes.add(jLabel2, BorderLayout.LINE_START);

        add(pnlNotes);
        pnlNotes.setBounds(15, 230, 285, 40);

        lblEstimateHour.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        lblEstimateHour.setForeground(new Color(114, 114, 117));
        lblEstimateHour.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEstimateHour.setText("Estimated Hours");
        add(lblEstimateHour);
        lblEstimateHour.setBounds(185, 125, 110, 20);

        lblHour.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        lblHour.setForeground(new Color(114, 114, 117));
        lblHour.setText("Hours");
        add(lblHour);
        lblHour.setBounds(15, 125, 90, 20);

        pnlDirect.setBackground(new Color(255, 255, 255));
        pnlDirect.setLayout(null);

        lblDirect.setFont(new Font("SansSerif", 0, 13)); // NOI18N
        lblDirect.setText("Direct Entry");
        pnlDirect.add(lblDirect);
        lblDirect.setBounds(115, 4, 100, 20);

        lblDirectTime.setBackground(new Color(153, 153, 153));
        lblDirectTime.setHorizontalAlignment(SwingConstants.CENTER);
        lblDirectTime.setText("0:00");
        pnlDirect.add(lblDirectTime);
        lblDirectTime.setBounds(215, 7, 40, 15);

        lblDelete.setIcon(new ImageIcon(getClass().getResource("/Image/delete.gif"))); // NOI18N
        lblDelete.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblDelete.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblDeleteMouseClicked(evt);
            }
        });
        pnlDirect.add(lblDelete);
        lblDelete.setBounds(240, 0, 12, 12);

        add(pnlDirect);
        // pnlDirect is hidden by the constructor and starts 10 high; hourFocusLost gives it 25
        // when a difference appears.
        pnlDirect.setBounds(15, 185, 285, 10);
    }//GEN-END:initComponents

    /**
     * Each field's separator takes the focus colour while the field has focus and the grey line
     * colour otherwise.
     */
    private void txtProjectFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtProjectFocusGained
        sprProject.setForeground(new Color(113,182,236));
}//GEN-LAST:event_txtProjectFocusGained

    private void txtProjectFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtProjectFocusLost
        sprProject.setForeground(new Color(221,221,221));
    }//GEN-LAST:event_txtProjectFocusLost

    private void txtTaskTypeFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtTaskTypeFocusGained
        sprTaskType.setForeground(new Color(113,182,236));
}//GEN-LAST:event_txtTaskTypeFocusGained

    private void txtTaskTypeFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtTaskTypeFocusLost
        sprTaskType.setForeground(new Color(221,221,221));
    }//GEN-LAST:event_txtTaskTypeFocusLost

    /**
     * Resets focusGain so the release of the Tab that brought focus here is absorbed by
     * txtActivityKeyReleased, and clears the hint for typing.
     */
    private void txtActivityFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtActivityFocusGained
        focusGain=false;
        sprActivity.setForeground(new Color(113,182,236));
        if(txtActivity.getText().trim().equalsIgnoreCase("activity")){
            txtActivity.setText("");
            txtActivity.setForeground(Color.black);
        }
}//GEN-LAST:event_txtActivityFocusGained

    /**
     * An emptied field gets the grey hint back.
     */
    private void txtActivityFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtActivityFocusLost
        sprActivity.setForeground(new Color(221,221,221));
        if(txtActivity.getText().trim().equals("")){
            txtActivity.setText("Activity");
            txtActivity.setForeground(new Color(152,152,152));
        }
    }//GEN-LAST:event_txtActivityFocusLost

    /**
     * Hour highlighting, and the recompute on focus loss, happen only in timestamp mode, where the
     * hour box is editable.
     */
    private void txtHourFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtHourFocusGained
        if(tsEntry.getTimestamp())
            pnlHour.setBorder(new LineBorder(new Color(113,182,236),1,true));
}//GEN-LAST:event_txtHourFocusGained

    private void txtHourFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtHourFocusLost
        if(tsEntry.getTimestamp()){
            pnlHour.setBorder(new LineBorder(new java.awt.Color(221,221,221),1,true));
            hourFocusLost();
        }
}//GEN-LAST:event_txtHourFocusLost

    private void txtEstimateFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtEstimateFocusGained
        pnlEstimate.setBorder(new LineBorder(new Color(113,182,236),1,true));
}//GEN-LAST:event_txtEstimateFocusGained

    /**
     * Leaving the estimate normalises it with formatHours.
     */
    private void txtEstimateFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtEstimateFocusLost
        pnlEstimate.setBorder(new LineBorder(new java.awt.Color(221,221,221),1,true));
        String temp=tsEntry.formatHours(txtEstimate.getText());
        txtEstimate.setText(temp);
    }//GEN-LAST:event_txtEstimateFocusLost

    /**
     * Accepts digits, Backspace, Delete and at most one '.' and one ':'; other characters are
     * consumed. Once the text has five characters a key is also consumed unless text is selected,
     * so typing stays at five characters such as 12:30.
     */
    private void txtHourKeyTyped(KeyEvent evt) {//GEN-FIRST:event_txtHourKeyTyped
        char vChar= evt.getKeyChar();
        String temp=txtHour.getText();
        if(!(Character.isDigit(vChar)
                || (vChar == KeyEvent.VK_BACK_SPACE)
                || (vChar == KeyEvent.VK_DELETE)
                || (vChar == '.' && !temp.contains("."))
                || (vChar == ':' && !temp.contains(":")))) {
            evt.consume();
        }
        if(temp.length()>4 && txtHour.getSelectionStart()==txtHour.getSelectionEnd())
            evt.consume();
    }//GEN-LAST:event_txtHourKeyTyped

    /**
     * Same filter and five-character limit as the hour field.
     */
    private void txtEstimateKeyTyped(KeyEvent evt) {//GEN-FIRST:event_txtEstimateKeyTyped
        char vChar= evt.getKeyChar();
        String temp=txtEstimate.getText();
        if(!(Character.isDigit(vChar)
                || (vChar == KeyEvent.VK_BACK_SPACE)
                || (vChar == KeyEvent.VK_DELETE)
                || (vChar == '.' && !temp.contains("."))
                || (vChar == ':' && !temp.contains(":")))) {
            evt.consume();
        }
        if(temp.length()>4 && txtEstimate.getSelectionStart()==txtEstimate.getSelectionEnd())
            evt.consume();
    }//GEN-LAST:event_txtEstimateKeyTyped

    /**
     * With the hint showing, the caret goes to its start.
     */
    private void txaNotesFocusGained(FocusEvent evt) {//GEN-FIRST:event_txaNotesFocusGained
        pnlNotes.setBorder(new LineBorder(new Color(113,182,236),1,true));
        String temp=txaNotes.getText().trim();
        if(temp.equalsIgnoreCase("notes"))
            txaNotes.setCaretPosition(0);
}//GEN-LAST:event_txaNotesFocusGained

    private void txaNotesFocusLost(FocusEvent evt) {//GEN-FIRST:event_txaNotesFocusLost
        pnlNotes.setBorder(new LineBorder(new java.awt.Color(221,221,221),1,true));
    }//GEN-LAST:event_txaNotesFocusLost

    private void txtProjectMouseClicked(MouseEvent evt) {//GEN-FIRST:event_txtProjectMouseClicked
        showProjectPopup(evt.getComponent(),false,' ');
}//GEN-LAST:event_txtProjectMouseClicked

    /**
     * Arrow keys open the project popup with no start character; a letter or digit opens it with
     * that character as the search start.
     */
    private void txtProjectKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtProjectKeyPressed
        int code=evt.getKeyCode();
        char c=evt.getKeyChar();
        if(code==KeyEvent.VK_LEFT || code==KeyEvent.VK_UP || code==KeyEvent.VK_RIGHT || code==KeyEvent.VK_DOWN){
            showProjectPopup(evt.getComponent(),false,' ');
        }
        else if(Character.isLetterOrDigit(c))
            showProjectPopup(evt.getComponent(),false,c);
    }//GEN-LAST:event_txtProjectKeyPressed

    private void lblProjectArrowMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblProjectArrowMouseClicked
        showProjectPopup(evt.getComponent(),true,' ');
}//GEN-LAST:event_lblProjectArrowMouseClicked

    private void txtTaskTypeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_txtTaskTypeMouseClicked
        showTaskTypePopup(evt.getComponent(),false,' ');
}//GEN-LAST:event_txtTaskTypeMouseClicked

    private void lblTaskTypeArrowMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblTaskTypeArrowMouseClicked
        showTaskTypePopup(evt.getComponent(),true,' ');
}//GEN-LAST:event_lblTaskTypeArrowMouseClicked

    private void txtTaskTypeKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtTaskTypeKeyPressed
        int code=evt.getKeyCode();
        char c=evt.getKeyChar();
        if(code==KeyEvent.VK_LEFT || code==KeyEvent.VK_UP || code==KeyEvent.VK_RIGHT || code==KeyEvent.VK_DOWN){
            showTaskTypePopup(evt.getComponent(),false,' ');
        }
        else if(Character.isLetterOrDigit(c))
            showTaskTypePopup(evt.getComponent(),false,c);
    }//GEN-LAST:event_txtTaskTypeKeyPressed

    /**
     * Runs before the typed character is inserted. With the hint showing, it is cleared so the
     * character becomes the first of the note; when the text is already empty, as after Backspace
     * removed the last character, the hint returns with the caret at 0. Skipped when keyPressed
     * consumed the key.
     */
    private void txaNotesKeyTyped(KeyEvent evt) {//GEN-FIRST:event_txaNotesKeyTyped
        if(!notesConsumed){
            String temp=txaNotes.getText();
            if(temp.equalsIgnoreCase("notes")){
                txaNotes.setText("");
                txaNotes.setForeground(Color.black);
            }
            else if(temp.equals("")){
                txaNotes.setText("Notes");
                txaNotes.setCaretPosition(0);
                txaNotes.setForeground(new Color(153,153,157));
            }
        }
    }//GEN-LAST:event_txaNotesKeyTyped

    /**
     * Ctrl+V clears the hint before the paste inserts text. Shift+Tab sends focus to the time rows
     * and Tab to the project field, both consumed so no tab character is inserted. On the hint,
     * Delete and Backspace are consumed so it cannot be partly erased; each consumed key sets
     * notesConsumed for the keyTyped handler.
     */
    private void txaNotesKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txaNotesKeyPressed
        String temp=txaNotes.getText().trim();
        int code=evt.getKeyCode();
        if(evt.getKeyCode()==KeyEvent.VK_V && (evt.getModifiers()&InputEvent.CTRL_MASK)!=0){
            if(temp.equalsIgnoreCase("notes"))
                txaNotes.setText("");
            txaNotes.setForeground(Color.black);
        }
        else if(evt.getKeyCode()==KeyEvent.VK_TAB && (evt.getModifiers()&InputEvent.SHIFT_MASK)!=0){
            notesConsumed=true;
            evt.consume();
            int c=tdg.getComponentCount();
            for(int i=0;i<c;i++){
                Component component=tdg.getComponent(i);
                if (component instanceof TaskTime){
                    TaskTime time=(TaskTime)component;
                    time.setTimeFocus();
                }
            }
        }
        else if(code==KeyEvent.VK_TAB){
            notesConsumed=true;
            evt.consume();
            txtProject.requestFocus();
        }
        else if(temp.equalsIgnoreCase("notes")){
            if(code==KeyEvent.VK_DELETE || code==KeyEvent.VK_BACK_SPACE || code==KeyEvent.VK_TAB){
                notesConsumed=true;
                evt.consume();
            }
            else
                notesConsumed=false;
        }
        else
            notesConsumed=false;
    }//GEN-LAST:event_txaNotesKeyPressed

    /**
     * Clicking into the hint keeps the caret at its start.
     */
    private void txaNotesMousePressed(MouseEvent evt) {//GEN-FIRST:event_txaNotesMousePressed
        String temp=txaNotes.getText().trim();
        if(temp.equalsIgnoreCase("notes")){
            txaNotes.setCaretPosition(0);
        }
    }//GEN-LAST:event_txaNotesMousePressed

    /**
     * Hover look for the Save & Start label: dark text and hand cursor, restored on exit.
     */
    private void lblSaveStartMouseEntered(MouseEvent evt) {//GEN-FIRST:event_lblSaveStartMouseEntered
        lblSaveStart.setForeground(Color.black);
        lblSaveStart.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }//GEN-LAST:event_lblSaveStartMouseEntered

    private void lblSaveStartMouseExited(MouseEvent evt) {//GEN-FIRST:event_lblSaveStartMouseExited
        lblSaveStart.setForeground(new Color(32,142,211));
        lblSaveStart.setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_lblSaveStartMouseExited

    /**
     * Same checks as save(). Like save(), a refusal clears saveEvent, so the Save button and Ctrl+S
     * still work after it.
     */
    private void lblSaveStartMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSaveStartMouseClicked
        if(taskTypeId==-1){
            saveEvent=false;
            JOptionPane.showMessageDialog(this,"The Task Type field is required.","OutputTime",JOptionPane.INFORMATION_MESSAGE);
        }
        else if(tsEntry.isTaskRequired() && tsEntry.projectTaskId<=0){
            saveEvent=false;
            JOptionPane.showMessageDialog(this,"Please select task!","OutputTime",JOptionPane.INFORMATION_MESSAGE);
        }
        else{
            // saveTimesheet(true) sets isProgress to 1 and saveStart on the entry before saving.
            saveEvent=true;
            String result=saveTimesheet(true);
            if(!result.trim().equals("")){
                saveEvent=false;
                tsEntry.detailMap.clear();
                JOptionPane.showMessageDialog(this,result,"OutputTime",JOptionPane.INFORMATION_MESSAGE);
            }
            else{
                // Success only closes the frame; unlike save(), no reload or sync follows here.
                tsEntry.closeAddTaskFrame();
            }
        }
    }//GEN-LAST:event_lblSaveStartMouseClicked

    /**
     * Handles keys in the activity field. Tab cannot leave it by traversal, so a Tab released
     * while focusGain is false only sets it, and the next Tab moves focus to hours, or to the
     * estimate when hours are read-only; after a mouse click the first Tab moves at once. Other
     * keys filter the activity popup when the field is editable and activities exist, with blank
     * text hiding the popup.
     */
    private void txtActivityKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtActivityKeyReleased
        boolean fKey=false;
        int keyCode=evt.getKeyCode();
        switch(keyCode){
            case KeyEvent.VK_TAB:{
                    if(focusGain){
                        focusGain=true;
                        fKey=true;
                        if(txtHour.isEditable())
                            txtHour.requestFocus();
                        else
                            txtEstimate.requestFocus();
                    }
                    else{
                        focusGain=true;
                        fKey=true;
                    }
                }break;
            // Up, Down, Enter and Escape act on the open activity popup, and do nothing while
            // none is open.
            case KeyEvent.VK_UP:{fKey=true;if(tap!=null)tap.setMenuArmed(true);}break;
            case KeyEvent.VK_DOWN:{fKey=true;if(tap!=null)tap.setMenuArmed(false);}break;
            case KeyEvent.VK_ENTER:{
                    fKey=true;
                    if(tap==null)
                        break;
                    // setSelectedActivity does nothing for a null item.
                    JMenuItem item=tap.getSelected();
                    setSelectedActivity(item);
                    tap.setVisible(false);
                }break;
            case KeyEvent.VK_ESCAPE:{fKey=true;if(tap!=null)tap.setVisible(false);}break;
        }
        if(!fKey){
            if(txtActivity.isEditable()){
                HashMap<Integer,TaskActivity> activityMap=tsEntry.getTSActivity();
                if(activityMap!=null && !activityMap.isEmpty()){
                    String temp=txtActivity.getText().trim();
                    if(temp.equals("") && tap!=null)
                        tap.setVisible(false);
                    else{
                        // Focus is requested back on the field after showing the popup, so typing
                        // continues there.
                        showTaskActivity(evt.getComponent(), temp);
                        txtActivity.requestFocus();
                    }
                }
            }
        }
        else{
            // After a handled key, blank text still hides an open popup.
            String temp=txtActivity.getText().trim();
            if(temp.equals("") && tap!=null)
                tap.setVisible(false);
        }
    }//GEN-LAST:event_txtActivityKeyReleased

    private void txtActivityMouseClicked(MouseEvent evt) {//GEN-FIRST:event_txtActivityMouseClicked
        focusGain=true;
}//GEN-LAST:event_txtActivityMouseClicked

    /**
     * Removes the direct entry: deleteDirectEntry turns the shown difference into new hour text,
     * and directDelete makes the next saveTimesheet zero the direct hours and minutes.
     */
    private void lblDeleteMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblDeleteMouseClicked
        directDelete=true;
        pnlDirect.setVisible(false);
        String temp=tsEntry.deleteDirectEntry(lblDirectTime.getText());
        txtHour.setText(temp);
        hourFocusLost();
}//GEN-LAST:event_lblDeleteMouseClicked


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel lblDate;
    private JLabel lblDelete;
    private JLabel lblDirect;
    private JLabel lblDirectTime;
    private JLabel lblEstimateHour;
    private JLabel lblHour;
    private JLabel lblProjectArrow;
    private JLabel lblSaveStart;
    private JLabel lblTaskTypeArrow;
    /**
     * Holds the Direct Entry label, its time and, without timestamps, the delete icon.
     */
    private JPanel pnlDirect;
    private JPanel pnlEstimate;
    private JPanel pnlHour;
    private JPanel pnlNotes;
    private JPanel pnlProject;
    private JPanel pnlTaskType;
    private JPanel pnlTimeDetail;
    private JScrollPane scrNotes;
    private JSeparator sprActivity;
    private JSeparator sprProject;
    private JSeparator sprTaskType;
    private JTextArea txaNotes;
    private JTextField txtActivity;
    private JTextField txtEstimate;
    private JTextField txtHour;
    private JTextField txtProject;
    private JTextField txtTaskType;
    // End of variables declaration//GEN-END:variables

}
