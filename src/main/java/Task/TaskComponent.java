/*
 * Builds one task row for a task list by wrapping a TaskGridPnl made from the TaskEntry and
 * placing the inherited hour, second and start labels inside the grid's runner and east panels.
 * The constructor shows the recorded time unless it is "0:00", and switches the row to its running
 * look when the timesheet entry is in progress. changeState recolours this row, swaps the
 * start/stop icon and then passes the same state to the grid, so both parts change together.
 * resizeGrid derives the row and grid widths from the frame width.
 */
package Task;

import OutputController.OutputProcess;

import OutputView.ItemPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TaskComponent extends ItemPanel {

    public TaskGridPnl pnlGrid;
    public TaskEntry tEntry;

    public TaskComponent(TaskEntry tEntry) {
        // tEntry.tsEntry must already be set, for example by TaskEntry.setTimesheetEntry, because
        // the in-progress check below reads its isProgress field.
        super(tEntry.tsEntry);
        this.tEntry = tEntry;

        isTimesheet = false;

        pnlGrid = new TaskGridPnl(tEntry);

        // pnlRunner has a null layout, so these bounds place the labels absolutely inside its 90
        // by 40 area: the hour at the left and the seconds just after it and 15 pixels lower.
        lblHour.setBounds(0, 0, 60, 20);
        lblSec.setBounds(63, 15, 25, 20);

        lblHour.setForeground(Color.black);
        lblSec.setForeground(Color.black);

        lblHour.setFont(new Font("SansSerif", 0, 20));
        lblSec.setFont(new Font("SansSerif", 0, 15));

        pnlGrid.pnlRunner.add(lblHour);
        pnlGrid.pnlRunner.add(lblSec);

        pnlGrid.pnlEast.add(lblStart);

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setPreferredSize(new Dimension(420, 59));

        add(pnlGrid);

        String temp = tsEntry.getTime();
        // "0:00" is skipped, so a task with no recorded time keeps lblHour's existing text.
        if (!temp.equals("0:00")) {
            lblHour.setText(temp);
        }

        if (tEntry.tsEntry.isProgress == 1) {
            changeState(true);
        }
    }

    public void showTaskTypeDropDown() {
        pnlGrid.showTaskTypeDropDown();
    }

    public boolean isTasktypeAvail() {
        // selectedTaskTypeId is -1 until the grid copies the entry's id or the user picks from the
        // combo box, and only a positive id counts as a task type.
        if (pnlGrid.selectedTaskTypeId > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setEntry() {
        pnlGrid.setEntry();
    }

    /**
     * This method resize the layout according to the form size
     *
     * @param formWidth : frame width.
     */
    @Override
    public void resizeGrid(int formWidth) {
        String osName = System.getProperty("os.name");
        // The grid is always 30 pixels narrower than the row on Windows and 20 elsewhere, and a
        // visible property panel takes another 40 from both. For example, a 500-wide frame on
        // Windows gives a 460 row and a 430 grid; with the panel hidden it gives 500 and 470.
        if (OutputProcess.isPropertyVisible) {
            setPreferredSize(new Dimension(formWidth - 40, 59));

            if (osName.startsWith("Windows")) {
                pnlGrid.setPreferredSize(new Dimension(formWidth - 70, 59));
            } else {
                pnlGrid.setPreferredSize(new Dimension(formWidth - 60, 59));
            }

        } else {
            setPreferredSize(new Dimension(formWidth, 59));

            if (osName.startsWith("Windows")) {
                pnlGrid.setPreferredSize(new Dimension(formWidth - 30, 59));
            } else {
                pnlGrid.setPreferredSize(new Dimension(formWidth - 20, 59));
            }
        }
        revalidate();
        repaint();
    }

    @Override
    public void changeState(boolean isStart) {
        if (isStart) {
            /*Show the entry as currently in progress.*/
            setComponentBackground(false, isStart);
            lblHour.setForeground(Color.white);
            lblSec.setForeground(Color.white);
            lblStart.setIcon(new ImageIcon(getClass().getResource("/Image/TaskStop.png")));
        } else {
            /*Returned the entry to its default state*/
            setComponentBackground(false, isStart);
            super.setBackground(new Color(255, 255, 255));
            setBackground(new Color(255, 255, 255));
            lblHour.setForeground(new Color(76, 76, 76));
            lblSec.setForeground(new Color(76, 76, 76));
            // Clearing the seconds means a stopped row shows only the hour text.
            lblSec.setText("");
            lblStart.setIcon(new ImageIcon(getClass().getResource("/Image/TaskStart.png")));
        }
        pnlGrid.changeState(isStart);
    }
}
