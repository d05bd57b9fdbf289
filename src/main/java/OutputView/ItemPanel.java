package OutputView;

import OutputController.OutputProcess;

import Task.TaskComponent;

import Timesheet.TimesheetEntry;
import Timesheet.TimesheetEvent;
import Timesheet.TimesheetListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * ItemPanel is a JPanel used to display a single TimesheetEntry or TaskEntry object.
 */

public abstract class ItemPanel extends JPanel
{
    /**
     * Public and replaceable after construction. checkTimesheetListener reattaches the listener to
     * a new entry.
     */
    public TimesheetEntry tsEntry;
    public JLabel lblHour;
    public JLabel lblSec;
    public JLabel lblStart;
    /**
     * False marks a TaskComponent; lblStartMouseClicked casts this panel to TaskComponent in that
     * case.
     */
    public boolean isTimesheet = true;
    
    public ItemPanel(TimesheetEntry tsEntry)
    {
        this.tsEntry = tsEntry;
        lblHour = new JLabel();
        lblHour.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSec = new JLabel();
        lblStart = new JLabel();
        lblStart.setIcon(new ImageIcon(getClass().getResource("/Image/TaskStart.png")));
        lblStart.setCursor(new Cursor(Cursor.HAND_CURSOR));
        initComponents();
        lblStart.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                lblStartMouseClicked();
            }
            // Moving onto the label gives the panel a mouseExited, so the label restores the hover
            // background itself.
            @Override
            public void mouseEntered(MouseEvent evt)
            {
                lblStartMouseEntered(evt);
            }
        });
        /** Add the TimesheetListener, it is used to notify the event to ItemPanel when ever taken place in TimesheetEntry*/
        addTimesheetListener();
    }

    /**
     * Add the TimesheetListener to TimesheetEntry, It is used to notify the to ItemPanel when ever
     * any changes happen in TimesheetEntry object.
     */
    private void addTimesheetListener()
    {
        tsEntry.addTimesheetListener(new TimesheetListener()
        {
            @Override
            public void onStop(TimesheetEvent te)
            {
                changeState(false);//Set this as Task timesheet stopped
            }

            @Override
            public void onStart(TimesheetEvent te)
            {
                changeState(true);//Set this as Task timesheet started
            }

            @Override
            public void onTimerRunning(TimesheetEvent te)
            {
                lblHour.setText(te.getTime());
                lblSec.setText(te.getSecond());
            }

            @Override
            public void reload(TimesheetEvent te)
            {
                setEntry();
            }
        });
    }
    
    /**
     * Checks the TimesheetListener size. If it is 0 then, the TimesheetListener will be added.
     */
    public void checkTimesheetListener()
    {
        // Attaching only when the entry has no listeners keeps repeated calls from stacking
        // duplicates, e.g. after TaskGrid swaps in a new entry.
        if (tsEntry != null && tsEntry.getListenerSize() == 0) //Checks the count of the Listeners that added to TimesheetEntry.
        {
            addTimesheetListener();
        }
    }
    
    private void lblStartMouseEntered(MouseEvent evt)
    {
        setComponentBackground(true, false);
    }
    
     /**
     * This is called when ever user clicked on the play icon.
     */
    private void lblStartMouseClicked()
    {
        boolean flag = true;
        if (!isTimesheet)
        {
            TaskComponent tc = (TaskComponent) this;
            if (!tc.isTasktypeAvail()) //Checks if the TaskType is available for the Project
            {
                JOptionPane.showMessageDialog(this, "Task Type required.", //Shows the Tasktype required message if no TaskType is available.
                        "OutputTime", JOptionPane.INFORMATION_MESSAGE);
                // Without a task type the timer is neither started nor stopped; the user is sent
                // to pick one.
                flag = false;
                tc.showTaskTypeDropDown();//Opens the TaskTypeDropDown
            }
            else if (tsEntry.taskTypeId <= 0) //If the TaskType is not set, then it will take the TaskType selected in the drop down.
            {
                tsEntry.taskTypeId = tc.pnlGrid.selectedTaskTypeId;
                tsEntry.taskType = tc.pnlGrid.selectedTaskType;
            }
        }
        if (flag)
        {
            // Any isProgress other than 1 starts the timer. Stopping also clears the seconds label
            // first.
            if (tsEntry.isProgress == 1) //isProgress value is 1 when it is in working state.
            {
                lblSec.setText("");
                tsEntry.onStop(true, true, false); //Stop the timer
            }
            else
            {
                tsEntry.onStart(true); //Start the timer
            }
        }
    }
    
    /**
     * Sets the backgound for the ItemPanel.
     * @param isMouseHover This is true when the mouse entered on the ItemPanel.
     * @param isStart This will be true when Timesheet is started.
     */
    public void setComponentBackground(boolean isMouseHover, boolean isStart)
    {
        // A timesheet row whose local id matches OutputProcess.pauseId is painted as paused
        // whatever the arguments; pause wins over isStart.
        boolean isPause = false;
        if (tsEntry != null && isTimesheet && OutputProcess.pauseId == tsEntry.localTimesheetId)
        {
            isPause = true;
        }
        if (isStart || isPause) //Changes the background if the ItemPanel is set as Pause
        {
            if (isPause)
            {
                setBackground(new Color(134, 186, 236));
            }
            else
            {
                setBackground(new Color(0, 144, 255));
            }
        }
        else
        {
            // Hover only lightens idle rows; a running row keeps the active blue.
            if (tsEntry.isProgress == 0) //When timer is stoped, it is occur
            {
                if (isMouseHover) //When mouse hover on the box, this will be the background
                {
                    setBackground(new Color(233, 239, 248));
                }
                else
                {
                    setBackground(new Color(255, 255, 255));
                }
            }
            else //When the timer is running , this color will set
            {
                setBackground(new Color(0, 144, 255));
            }
        }
    }
    
    /**
     * Receives the form width; TaskGrid calls it when a row is added and on every resize.
     */
    public abstract void resizeGrid(int formWidth);

    /**
     * Used to change the state of ItemPanel
     * @param isStart When timer is started, this will be set as true.
     */
    public abstract void changeState(boolean isStart);
    public abstract void setEntry();

    private void initComponents()
    {
        setBackground(new Color(255, 255, 255));

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent evt)
            {
                formMouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt)
            {
                formMouseExited(evt);
            }

        });
        // Zero gaps, so child components sit flush from the left edge.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    private void formMouseEntered(MouseEvent evt)
    {
        setComponentBackground(true, false);
    }

    private void formMouseExited(MouseEvent evt)
    {
        setComponentBackground(false, false);
    }
}
