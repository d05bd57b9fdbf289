/*
 * Draws the body of a task row. The first line holds the number, name and estimate, the second
 * holds the project, the task type and a hidden task type combo box, and an east area holds the
 * runner panel for TaskComponent's timer labels. setEntry fills the labels from the TaskEntry and
 * its TimesheetEntry, and loads the combo box with the task types allowed for the entry's project.
 * It also records which combo index maps to which task type id, so that a pick can update
 * selectedTaskType and selectedTaskTypeId for TaskComponent to read. changeState recolours the
 * labels, and clicks open the timesheet editor only while the entry is not running.
 */
package Task;

import OutputController.TaskType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class TaskGridPnl extends JPanel {

    /**
     * Adding the first item to an empty JComboBox selects it and fires an item event, so the
     * handler drops that first event instead of treating it as a user choice.
     */
    private boolean firstEventSkipped = false;
    public TaskEntry tEntry;
    /**
     * Maps each combo box index to a task type id, for example 0 to the first valid id in the
     * project's list.
     */
    private HashMap<Integer, Integer> tTypeMap;
    public int selectedTaskTypeId = -1;
    public String selectedTaskType;

    public TaskGridPnl(TaskEntry tEntry) {
        this.tEntry = tEntry;
        tTypeMap = new HashMap<>();

        initComponents();

        lblEstimate.setFont(new Font("SansSerif", 0, 11));
        setEntry();
    }

    /**
     * Builds a popup with a single "Edit" item at the click point, and choosing that item runs
     * popupListener.
     */
    private void taskPopup(MouseEvent evt) {

        JPopupMenu popup = new JPopupMenu();

        JMenuItem editItem = new JMenuItem("Edit");

        editItem.addActionListener(popupListener);
        popup.add(editItem);
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private final ActionListener popupListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Both this popup item and a double-click open the entry's timesheet with the same
            // argument.
            tEntry.tsEntry.openTimesheet(true);
        }
    };

    protected void setEntry() {
        // Shows the number underlined in HTML, for example "#12" for task 12.
        lblNumber.setText("<html><u>#" + tEntry.taskNumber + "</u></html>");
        lblTaskName.setText(tEntry.taskName);
        lblProject.setText(tEntry.projectName);

        // A running entry keeps the white text that changeState gives it, so the project colour is
        // applied only when isProgress is 0.
        if (tEntry.tsEntry.isProgress == 0) {
            lblProject.setForeground(tEntry.tsEntry.projectColor);
        }

        lblTaskType.setText(tEntry.taskType);
        selectedTaskType = tEntry.taskType;
        selectedTaskTypeId = tEntry.tsEntry.taskTypeId;

        cboTaskType.setVisible(false);
        HashMap<Integer, ArrayList<Integer>> projectTaskMap = tEntry.processInstance.fetchProjectTaskType();
        int projectId = tEntry.tsEntry.projectId;

        // Ids missing from the task type map are skipped, and key advances only when an item is
        // added, so the combo indexes stay in step with tTypeMap.
        if (projectTaskMap.containsKey(projectId)) {
            HashMap<Integer, TaskType> taskTypeMap = tEntry.processInstance.fetchTaskTypes();
            ArrayList<Integer> ids = projectTaskMap.get(projectId);

            if (ids != null) {
                int key = 0;
                tTypeMap.clear();
                // Map each combo box index to its task type id
                for (int taskTypeId : ids) {
                    if (taskTypeMap.containsKey(taskTypeId)) {
                        TaskType tType = taskTypeMap.get(taskTypeId);
                        cboTaskType.addItem(tType.name);
                        tTypeMap.put(key, taskTypeId);
                        key++;
                    }
                }
            }
        }

        // Stays empty for a zero or negative estimate, and the label text is then left unchanged.
        String result = "";

        String estimate = tEntry.tsEntry.estimateHour;
  
        // Any failure, such as a null estimate or a non-numeric part, falls into the empty catch
        // and leaves lblEstimate as it was.
        try {
            // Convert "h:mm" to decimal hours
            if (estimate.contains(":")) {
                String[] spl = estimate.split(":");

                // Minutes are rescaled to two digits of hundredths. "2:30" gives 30 / 0.6 = 50, so
                // "2.50", "1:45" gives "1.75" and "2:03" gives "2.05".
                int n = Integer.parseInt(spl[1].trim());
                double d = (double) n / 0.6;
                int r = (int) Math.round(d);

                estimate = spl[0] + "." + String.format("%02d", r);
            }
            
            float f = Float.parseFloat(estimate);

            // Above 1, a zero or missing fraction is dropped: "2.50" shows "2.5 Hrs", and "3.0"
            // and "3" show "3 Hrs".
            if (f > 1) {
                String[] spl = estimate.split("\\.");
                // The digits after the point are read as an int, so "2.05" gives 5 and "3.0" gives
                // 0.
                int i = spl.length > 1 ? Integer.parseInt(spl[1]) : 0;

                if (i > 0) {
                    // String.valueOf prints the float, so "2.05" gives "2.05 Hrs".
                    result = String.valueOf(f) + " Hrs";
                } else {
                    result = spl[0] + " Hrs";
                }
            } else if (f == 1) {
                result = "1 Hr";
            } else if (f > 0) {
                // Below 1, the fraction digits are kept as written: "0.5" gives ".5 Hr" and
                // "0:30", which becomes "0.50", gives ".50 Hr".
                String[] spl = estimate.split("\\.");

                result = "." + spl[1] + " Hr";
            }

            if (!result.trim().equals("")) {
                // The estimate colour follows the running state in the same way as the other
                // labels.
                if (tEntry.tsEntry.isProgress == 1) {
                    lblEstimate.setForeground(Color.white);
                } else {
                    lblEstimate.setForeground(new Color(136, 136, 136));
                }
                
                lblEstimate.setText(result);
            }
        } catch (Exception e) {
        }
    }

    protected void changeState(boolean isStart) {
        if (isStart) {
            lblNumber.setForeground(Color.white);
            lblTaskName.setForeground(Color.white);
            lblProject.setForeground(Color.white);
            lblTaskType.setForeground(Color.white);

            spr.setForeground(new Color(0, 144, 255));
        } else {
            // When stopped, the project label goes back to the project colour, while the other
            // labels return to their fixed greys.
            lblNumber.setForeground(new Color(139, 139, 139));
            lblTaskName.setForeground(new Color(51, 51, 51));
            lblProject.setForeground(tEntry.tsEntry.projectColor);
            lblTaskType.setForeground(new Color(136, 136, 136));

            spr.setForeground(new Color(238, 238, 238));
        }
    }

    protected void showTaskTypeDropDown() {
        // Only reveals the combo box, and a real selection hides it again in
        // cboTaskTypeItemStateChanged.
        cboTaskType.setVisible(true);

    }

    /**
     * Lays out a BorderLayout with a two-row centre, a 130-wide east area holding the runner, a
     * one-pixel separator at the bottom and a five-pixel spacer label on the west.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlCenter = new JPanel();
        pnlFirst = new JPanel();
        pnlTaskNumber = new JPanel();
        lblNumber = new JLabel();
        pnlTaskName = new JPanel();
        lblTaskName = new JLabel();
        lblEstimate = new JLabel();
        pnlSecond = new JPanel();
        lblProject = new JLabel();
        lblTaskType = new JLabel();
        cboTaskType = new JComboBox<>();
        pnlEast = new JPanel();
        lblGap = new JLabel();
        pnlRunner = new JPanel();
        spr = new JSeparator();
        jLabel1 = new JLabel();

        setBackground(new Color(255, 255, 255));
        // The panels are not opaque, so they paint no background and the row behind them shows
        // through.
        setOpaque(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlCenter.setBackground(new Color(255, 255, 255));
        pnlCenter.setOpaque(false);
        // A single column with as many equal-height rows as children, here the two text lines.
        pnlCenter.setLayout(new GridLayout(0, 1));

        pnlFirst.setBackground(new Color(255, 255, 255));
        pnlFirst.setOpaque(false);
        pnlFirst.setLayout(new BorderLayout());

        pnlTaskNumber.setBackground(new Color(255, 255, 255));
        pnlTaskNumber.setOpaque(false);
        pnlTaskNumber.setPreferredSize(new Dimension(50, 100));
        pnlTaskNumber.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 10));

        lblNumber.setFont(new Font("SansSerif", 0, 14));
        lblNumber.setForeground(new Color(139, 139, 139));
        pnlTaskNumber.add(lblNumber);

        pnlFirst.add(pnlTaskNumber, BorderLayout.WEST);

        pnlTaskName.setBackground(new Color(255, 255, 255));
        pnlTaskName.setOpaque(false);
        pnlTaskName.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 10));

        lblTaskName.setFont(new Font("SansSerif", 0, 14));
        lblTaskName.setForeground(new Color(51, 51, 51));
        pnlTaskName.add(lblTaskName);

        lblEstimate.setForeground(new Color(136, 136, 136));
        pnlTaskName.add(lblEstimate);

        pnlFirst.add(pnlTaskName, BorderLayout.CENTER);

        pnlCenter.add(pnlFirst);

        pnlSecond.setBackground(new Color(255, 255, 255));
        pnlSecond.setOpaque(false);
        pnlSecond.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblProject.setFont(new Font("SansSerif", 0, 13));
        pnlSecond.add(lblProject);

        lblTaskType.setFont(new Font("SansSerif", 0, 12));
        lblTaskType.setForeground(new Color(136, 136, 136));
        pnlSecond.add(lblTaskType);

        cboTaskType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cboTaskTypeItemStateChanged(evt);
            }
        });
        pnlSecond.add(cboTaskType);

        pnlCenter.add(pnlSecond);

        add(pnlCenter, BorderLayout.CENTER);

        pnlEast.setBorder(null);
        pnlEast.setOpaque(false);
        pnlEast.setPreferredSize(new Dimension(130, 100));
        pnlEast.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));

        lblGap.setPreferredSize(new Dimension(5, 0));
        pnlEast.add(lblGap);

        pnlRunner.setBorder(null);
        pnlRunner.setOpaque(false);
        pnlRunner.setPreferredSize(new Dimension(90, 40));
        // A null layout lets TaskComponent position the hour and seconds labels with setBounds.
        pnlRunner.setLayout(null);
        pnlEast.add(pnlRunner);

        add(pnlEast, BorderLayout.EAST);

        spr.setForeground(new Color(238, 238, 238));
        spr.setPreferredSize(new Dimension(50, 1));
        add(spr, BorderLayout.SOUTH);

        jLabel1.setPreferredSize(new Dimension(5, 0));
        add(jLabel1, BorderLayout.WEST);
    }// </editor-fold>//GEN-END:initComponents

    private void cboTaskTypeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cboTaskTypeItemStateChanged        
        // The first event comes from filling the combo box and is skipped
        if (firstEventSkipped) {
            int index = cboTaskType.getSelectedIndex();
            String temp = cboTaskType.getSelectedItem().toString();

            lblTaskType.setText(temp);
            cboTaskType.setVisible(false);

            // The index maps back to the task type id through tTypeMap.
            int taskTypeId = tTypeMap.get(index);
            selectedTaskType = temp;
            selectedTaskTypeId = taskTypeId;
        } else {
            firstEventSkipped = true;
        }
    }//GEN-LAST:event_cboTaskTypeItemStateChanged

    private void formMouseClicked(MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
        // Clicks on a running entry are ignored. A left double-click opens the timesheet, and a
        // click with the right button held opens the popup.
        if (tEntry.tsEntry.isProgress == 0) {
            if (SwingUtilities.isLeftMouseButton(evt) & evt.getClickCount() == 2) {
                tEntry.tsEntry.openTimesheet(true);
            } else if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                taskPopup(evt);
            }
        }
    }//GEN-LAST:event_formMouseClicked

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
    private JComboBox<String> cboTaskType;
    private JLabel jLabel1;
    private JLabel lblEstimate;
    private JLabel lblGap;
    private JLabel lblNumber;
    private JLabel lblProject;
    private JLabel lblTaskName;
    private JLabel lblTaskType;
    private JPanel pnlCenter;
    /**
     * pnlEast and pnlRunner are protected, which also gives package access, so TaskComponent in
     * the same package can add its labels to them.
     */
    protected JPanel pnlEast;
    private JPanel pnlFirst;
    protected JPanel pnlRunner;
    private JPanel pnlSecond;
    private JPanel pnlTaskName;
    private JPanel pnlTaskNumber;
    private JSeparator spr;
    // End of variables declaration//GEN-END:variables
}
