/*
 * Builds one list row for a TimesheetEntry, showing task name, task number badge, project, task
 * type, notes tooltip, estimate, elapsed time, a start/pause icon, a sync marker and a scrollable
 * list of from/to time details. The constructor loads icons, builds the layout in initComponents,
 * wraps a TimesheetTimeDetails in a thin-scrollbar pane, then calls setEntry. setEntry copies the
 * entry's fields into the components and may start or stop the entry's timer. changeState switches
 * between a highlighted look (running, or paused when OutputProcess.pauseId equals the entry's
 * localTimesheetId) and the normal look. It stores isStart and isPause, which the start label's
 * mouse handlers read to pick an icon; resizeGrid adapts the widths to the row width it is given.
 */
package Timesheet;

import OutputController.OutputProcess;

import OutputView.ItemPanel;

import Shared.ImageBrightness;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * This class is used to design time sheet list item.
 */
public class TimesheetPnl extends ItemPanel{
    
    /**
     * Loaded once in the constructor; changeState swaps notesGray and notesWhite, and picks
     * startIcon, startWhiteIcon or pauseIcon for lblStart.
     */
    private final ImageIcon startIcon, pauseIcon, notesGray, notesWhite,startWhiteIcon;
    /**
     * The from/to detail list; it is shown inside jsp and filled by setTimeDetails in setEntry.
     */
    private TimesheetTimeDetails ttd;
    private JScrollPane jsp;
    private JLabel lblEstimateHour, lblNotes, lblProject, lblProjectColor, lblSync;
    private JLabel lblTaskIcon, lblTaskType;
    private JPanel pnlCenter, pnlEast;
    private JPanel pnlProject, pnlMain, pnlSouth, pnlTask;
    private JPanel pnlTaskMain, pnlTime, pnlTimeDetail, pnlWest;
    private JSeparator spr;
    private JTextField txtTaskName;
    /**
     * Image copies of the three start/pause icons, used by the press and release handlers because
     * ImageBrightness and the rebuilt ImageIcons take an image.
     */
    private BufferedImage startImage, startWhiteImage, pauseImage;
    /**
     * isStart holds the last value passed to changeState; isPause is true when
     * OutputProcess.pauseId matches this entry's localTimesheetId.
     */
    private boolean isStart = false, isPause = false;
    
    
    /**
     * initComponents must run before lblSync.setVisible and before jsp is added to pnlTimeDetail,
     * because it creates both components. setEntry comes last because it reads jsp, ttd and every
     * label.
     */
    public TimesheetPnl(TimesheetEntry tsEntry){
        super(tsEntry);
        startIcon = new ImageIcon(getClass().getResource("/Image/TaskStart.png"));
        startWhiteIcon = new ImageIcon(getClass().getResource("/Image/TaskStartWhite.png"));
        pauseIcon = new ImageIcon(getClass().getResource("/Image/pause2.png"));
        notesGray = new ImageIcon(getClass().getResource("/Image/notes-g.png"));
        notesWhite = new ImageIcon(getClass().getResource("/Image/notes-w.png"));
        ttd = new TimesheetTimeDetails(tsEntry.isRailwayFormat());
        initComponents();
        // Hidden until setEntry checks the entry's syncStatus.
        lblSync.setVisible(false);
        ttd.setPreferredSize(new Dimension(200, 85));
        
        // The pane and its viewport are non-opaque so the row background shows behind the detail
        // list; the list scrolls only vertically.
        jsp = new JScrollPane();
        jsp.setOpaque(false);
        jsp.setPreferredSize(new Dimension(200,85));
        jsp.setAutoscrolls(true);
        jsp.setBackground(Color.white);
        jsp.setBorder(null);
        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setViewportView(ttd);
        jsp.getViewport().setOpaque(false);
        // pnlTimeDetail already holds pnlTime from initComponents, so in its left-aligned flow the
        // pane sits to the right of the time and start icon.
        pnlTimeDetail.add(jsp);
        
    // The same images are read again as BufferedImage for the brightness effect; if a read throws,
    // the later fields stay null.
    try {
        startImage = ImageIO.read(getClass().getResource("/Image/TaskStart.png"));
        startWhiteImage = ImageIO.read(getClass().getResource("/Image/TaskStartWhite.png"));
        pauseImage = ImageIO.read(getClass().getResource("/Image/pause2.png"));
    } catch (Exception e) {
    }
        
        // The arrow buttons are replaced by zero-size buttons so only a dark gray thumb shows;
        // together with the 5 px width set below, this gives a thin scrollbar.
        jsp.getVerticalScrollBar().setUI(new BasicScrollBarUI() {
            
            @Override
            protected JButton createDecreaseButton(int orientation) {
                return createZeroButton();
            }

            @Override
            protected JButton createIncreaseButton(int orientation) {
                return createZeroButton();
            }

            @Override
            protected void configureScrollBarColors() {
                this.thumbColor = Color.DARK_GRAY;
            }

            // Zero preferred, minimum and maximum sizes, so the scrollbar layout gives the arrows
            // no space.
            private JButton createZeroButton() {
                JButton jbutton = new JButton();
                jbutton.setPreferredSize(new Dimension(0, 0));
                jbutton.setMinimumSize(new Dimension(0, 0));
                jbutton.setMaximumSize(new Dimension(0, 0));
                return jbutton;
            }
        });
        jsp.getVerticalScrollBar().setPreferredSize(new Dimension(5, 0));

        // The nested list gets its own listener, so entering it also calls setComponentBackground,
        // with first argument true, where changeState passes false.
        ttd.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent me) {
                setComponentBackground(true, false);
            }
        });
        // Pressing brightens the icon that is showing: the pause image while running, the white
        // start image while paused, otherwise the plain start image. Release sets the unbrightened
        // icon back from the same image.
        lblStart.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                if(isStart){
                    new ImageBrightness().increaseImageBrightness(lblStart, pauseImage, false, false);
                }else if(isPause){
                    new ImageBrightness().increaseImageBrightness(lblStart, startWhiteImage, false, false);
                }else{
                    new ImageBrightness().increaseImageBrightness(lblStart, startImage, false, false);
                }
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                if(isStart){
                    lblStart.setIcon(new ImageIcon(pauseImage));
                }else if(isPause){
                    lblStart.setIcon(new ImageIcon(startWhiteImage));
                }else{
                    lblStart.setIcon(new ImageIcon(startImage));
                }
            }
        });
        setEntry();
    }

    /**
     * pnlMain is a BorderLayout with a colour stripe in WEST, the task and project rows in CENTER,
     * the time area in EAST and a separator in SOUTH.
     */
    private void initComponents() {

        pnlMain = new JPanel();
        pnlWest = new JPanel();
        lblProjectColor = new JLabel();
        pnlCenter = new JPanel();
        pnlTaskMain = new JPanel();
        pnlTask = new JPanel();
        lblTaskIcon = new JLabel();
        txtTaskName = new JTextField();
        lblEstimateHour = new JLabel();
        pnlProject = new JPanel();
        lblProject = new JLabel();
        lblTaskType = new JLabel();
        lblNotes = new JLabel();
        pnlEast = new JPanel();
        pnlTimeDetail = new JPanel();
        pnlTime = new JPanel();
        lblSync = new JLabel();
        pnlSouth = new JPanel();
        spr = new JSeparator();

        setBackground(new Color(255, 255, 255));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        // Zero gaps, so pnlMain fills the row from its top-left corner.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        pnlMain.setBackground(new Color(255, 255, 255));
        pnlMain.setOpaque(false);
        pnlMain.setPreferredSize(new Dimension(629, 59));
        pnlMain.setLayout(new java.awt.BorderLayout());

        pnlWest.setBackground(new Color(255, 255, 255));
        pnlWest.setOpaque(false);
        pnlWest.setPreferredSize(new Dimension(10, 59));
        // Null layout; the project stripe is placed by bounds as a 3 by 40 px bar.
        pnlWest.setLayout(null);

        lblProjectColor.setOpaque(true);
        pnlWest.add(lblProjectColor);
        lblProjectColor.setBounds(5, 10, 3, 40);

        pnlMain.add(pnlWest, java.awt.BorderLayout.WEST);

        pnlCenter.setBackground(new Color(255, 255, 255));
        pnlCenter.setBorder(null);
        pnlCenter.setOpaque(false);
        // One column; the task line and the project line get equal row heights.
        pnlCenter.setLayout(new GridLayout(0, 1));

        pnlTaskMain.setBackground(new Color(255, 255, 255));
        pnlTaskMain.setOpaque(false);
        pnlTaskMain.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 10));

        pnlTask.setBackground(new Color(255, 255, 255));
        pnlTask.setOpaque(false);
        pnlTask.setLayout(new java.awt.BorderLayout(5, 0));
        pnlTask.add(lblTaskIcon, java.awt.BorderLayout.WEST);

        txtTaskName.setEditable(false);
        // The task name uses a 13 pt font on Windows and 14 pt on other systems.
        if (System.getProperty("os.name").startsWith("Windows")) {
            txtTaskName.setFont(new Font("SansSerif", 0, 13)); // NOI18N
        } else {
            txtTaskName.setFont(new Font("SansSerif", 0, 14)); // NOI18N
        }
        txtTaskName.setBorder(null);
        txtTaskName.setOpaque(false);
        txtTaskName.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                txtTaskNameMouseEntered(evt);
            }
        });
        pnlTask.add(txtTaskName, java.awt.BorderLayout.CENTER);

        pnlTaskMain.add(pnlTask);

        lblEstimateHour.setFont(new Font("SansSerif", 0, 11)); // NOI18N
        lblEstimateHour.setForeground(new Color(136, 136, 136));
        pnlTaskMain.add(lblEstimateHour);

        pnlCenter.add(pnlTaskMain);

        pnlProject.setBackground(new Color(255, 255, 255));
        pnlProject.setOpaque(false);
        pnlProject.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 5));

        lblProject.setFont(new Font("SansSerif", 0, 13)); // NOI18N
        pnlProject.add(lblProject);

        lblTaskType.setFont(new Font("SansSerif", 0, 12));
        lblTaskType.setForeground(new Color(136, 136, 136));
        pnlProject.add(lblTaskType);

        // Starts gray; changeState switches it to white for the highlighted look.
        lblNotes.setIcon(new ImageIcon(getClass().getResource("/Image/notes-g.png"))); // NOI18N
        pnlProject.add(lblNotes);

        pnlCenter.add(pnlProject);

        pnlMain.add(pnlCenter, java.awt.BorderLayout.CENTER);

        pnlEast.setBackground(new Color(255, 255, 255));
        pnlEast.setBorder(null);
        pnlEast.setOpaque(false);
        pnlEast.setPreferredSize(new Dimension(379, 59));
        pnlEast.setLayout(new java.awt.BorderLayout());

        pnlTimeDetail.setOpaque(false);
        pnlTimeDetail.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        pnlTime.setBackground(new Color(255, 255, 255));
        pnlTime.setBorder(null);
        pnlTime.setOpaque(false);
        pnlTime.setPreferredSize(new Dimension(130, 100));
        // Null layout: hour, seconds, start icon and sync icon are placed by absolute bounds
        // inside the 130 by 100 area.
        pnlTime.setLayout(null);
        pnlTime.add(lblHour);
        lblHour.setBounds(10, 15, 60, 20);
        pnlTime.add(lblSec);
        // Seconds sit lower than the hour text (y 30 against 15) and use a smaller font.
        lblSec.setBounds(73, 30, 25, 20);

        lblHour.setFont(new Font("SansSerif", 0, 20));
        lblSec.setFont(new Font("SansSerif", 0, 15));

        pnlTime.add(lblStart);
        lblStart.setBounds(105, 20, 18, 18);

        lblSync.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSync.setIcon(new ImageIcon(getClass().getResource("/Image/tsSync.png"))); // NOI18N
        lblSync.setVerticalAlignment(SwingConstants.TOP);
        pnlTime.add(lblSync);
        // Sync marker in the top-right corner of pnlTime; resizeGrid may move it to pnlEast and
        // back.
        lblSync.setBounds(113, 0, 16, 16);

        pnlTimeDetail.add(pnlTime);

        pnlEast.add(pnlTimeDetail, java.awt.BorderLayout.CENTER);

        pnlMain.add(pnlEast, java.awt.BorderLayout.EAST);

        pnlSouth.setOpaque(false);
        // A 5 px strip whose bottom holds the 1 px separator that changeState recolours.
        pnlSouth.setPreferredSize(new Dimension(629, 5));
        pnlSouth.setLayout(new java.awt.BorderLayout());

        spr.setForeground(new Color(238, 238, 238));
        spr.setPreferredSize(new Dimension(420, 1));
        pnlSouth.add(spr, java.awt.BorderLayout.SOUTH);

        pnlMain.add(pnlSouth, java.awt.BorderLayout.SOUTH);

        add(pnlMain);
    }

    private void txtTaskNameMouseEntered(MouseEvent evt) {
    }

    /**
     * Acts only while the entry is not in progress. A left double click opens the entry with
     * openTimesheet(false). A press carrying META_MASK shows the popup; in AWT a right-button
     * press reports the same mask.
     */
    private void formMouseClicked(MouseEvent evt) {
        if(tsEntry.isProgress==0){
            if(SwingUtilities.isLeftMouseButton(evt)&evt.getClickCount()==2){
                tsEntry.openTimesheet(false);
            }else if ((evt.getModifiers() & Event.META_MASK) != 0) {
                taskPopup(evt);
            }
        }
    }
    
    /**
     * A new popup is built on each call; all three items share popupListener, which tells them
     * apart by their action command, the menu text.
     */
    private void taskPopup(MouseEvent evt){
        JPopupMenu popup = new JPopupMenu();
        JMenuItem continueItem = new JMenuItem("Continue");
        continueItem.addActionListener(popupListener);
        popup.add(continueItem);
        JMenuItem editItem = new JMenuItem("Edit");
        editItem.addActionListener(popupListener);
        popup.add(editItem);
        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.addActionListener(popupListener);
        popup.add(deleteItem);
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }
    
    /**
     * Continue, Edit and anything else are the three branches, so any other command goes to the
     * delete branch, and deletion happens only after the confirmation below.
     */
    private final ActionListener popupListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            String cmd = ae.getActionCommand();
            if(cmd.equals("Continue")){
                // isProgress is read again when the choice is made. An entry in progress is
                // stopped after its seconds label is cleared; otherwise it is started.
                if(tsEntry.isProgress==1){
                    lblSec.setText("");
                    tsEntry.onStop(true, true,false);
                }else{
                    tsEntry.onStart(true);
                }
            }else if(cmd.equals("Edit")){
                tsEntry.openTimesheet(false);
            }else{
                int n = JOptionPane.showConfirmDialog(null,
                    "Are you sure you want to delete this entry?", "OutputTime", JOptionPane.YES_NO_OPTION);
                // Only YES deletes; NO or closing the dialog leaves the entry.
                if (n == JOptionPane.YES_OPTION) {
                    tsEntry.deleteTimesheet(true,true);
                }
            }
        }
    };
    
    /**
     * This method is used to set the second and time of the running time sheet.
     */
    public void setRunningTime(String time,String second){
        // setEntry and changeState may clear lblSec again, so the shown seconds last only until
        // the next refresh.
        lblHour.setText(time);
        lblSec.setText(second);
    }
    
    @Override
    public void setEntry() {
        // The sync marker shows only when the trimmed syncStatus is "A" or "U", in any case;
        // syncStatus must not be null here.
        if("A".equalsIgnoreCase(tsEntry.syncStatus.trim())||"U".equalsIgnoreCase(tsEntry.syncStatus.trim())){
            lblSync.setVisible(true);
        }else{
            lblSync.setVisible(false);
        }
        String tName = tsEntry.activityName;
        // With a blank activity name the task line is hidden, and the project label and estimate
        // move into its row; adding a component to a new container removes it from the old one.
        // Otherwise project, task type and notes are put back into pnlProject in that order.
        if (tName.trim().equals("")) {
            pnlTask.setVisible(false);
            pnlTaskMain.add(lblProject);
            pnlTaskMain.add(lblEstimateHour);
        } else {
            pnlTask.setVisible(true);
            pnlProject.add(lblProject);
            pnlProject.add(lblTaskType);
            pnlProject.add(lblNotes);
            txtTaskName.setText(tName);
        }
        lblProject.setText(tsEntry.projectName);
        lblTaskType.setText(tsEntry.taskType);
        String notesContent = tsEntry.notes;
        // Null notes count as empty, which hides the notes icon.
        if (notesContent == null) {
            notesContent = "";
        }
        if (notesContent.trim().equals("")) {
            lblNotes.setVisible(false);
        } else {
            lblNotes.setVisible(true);
            // Markup characters are escaped and newlines become <br>, so the notes show as typed,
            // breaks included, in the HTML tooltip.
            String temp = notesContent.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
            lblNotes.setToolTipText("<html><p>" + temp + "</p></html>");
        }
        // The "#taskNumber" badge is shown only for a projectTaskId above zero, as gray text in a
        // light gray box.
        boolean flag = false;
        int projectTaskId = tsEntry.projectTaskId;
        if (projectTaskId > 0) {
            flag = true;
        }
        if (flag) {
            lblTaskIcon.setOpaque(true);
            lblTaskIcon.setBackground(new Color(238, 238, 238));
            lblTaskIcon.setForeground(new Color(171, 171, 171));
            lblTaskIcon.setText("#" + tsEntry.taskNumber);
            lblTaskIcon.setVisible(true);
        } else {
            lblTaskIcon.setVisible(false);
        }
        // A time of "0:00" is shown as an empty label.
        lblHour.setText("");
        String temp = tsEntry.getTime();
        if (!temp.equals("0:00")) {
            lblHour.setText(temp);
        }
        isPause = false;
        if(OutputProcess.pauseId == tsEntry.localTimesheetId){
            isPause = true;
        }
        // In a running or paused row the badge loses its box and gets white text to match the
        // highlighted background.
        if(tsEntry.isProgress==1||isPause){
            lblTaskIcon.setOpaque(false);
            lblTaskIcon.setForeground(Color.white);
        }
        // The stripe and project text take the project colour only when the row is not paused.
        if(!isPause){
            Color c = tsEntry.projectColor;
            lblProjectColor.setBackground(c);
            lblProject.setForeground(c);
        }
        // Sets the look from the timer state now; the start and stop steps below may call
        // changeState again.
        changeState(tsEntry.isTSRunning());
        // With no details, both the list and its pane are hidden.
        if(tsEntry.detailMap.isEmpty()){
            ttd.setVisible(false);
            jsp.setVisible(false);
        }else{
            // setTimeDetails returns the content height. Above 85 px the view grows past the
            // 85 px pane, so the pane scrolls. A single detail gets a 62 px pane; otherwise the
            // pane is 85 px.
            int y = ttd.setTimeDetails(tsEntry.detailMap, tsEntry.isProgress,isPause);
            if (y > 85) {
                ttd.setPreferredSize(new Dimension(200, y));
                jsp.setPreferredSize(new Dimension(200,85));
            } else if(tsEntry.detailMap.size()==1){
                ttd.setPreferredSize(new Dimension(200, 62));
                jsp.setPreferredSize(new Dimension(200,62));
            }else{
                ttd.setPreferredSize(new Dimension(200, 85));
                jsp.setPreferredSize(new Dimension(200,85));
            }
            ttd.setVisible(true);
            jsp.setVisible(true);
        }
        String result = "";
        // If parsing fails or no text results, the label keeps whatever text it had.
        String estimate = tsEntry.estimateHour;
        try {
            // Estimate given as hours:minutes is converted to decimal hours
            if(estimate.contains(":")){
                String[] spl = estimate.split(":");
                // Minutes become hundredths of an hour. For example, "1:30" gives 30 / 0.60 = 50,
                // so the estimate becomes "1.50" and shows "1.5 Hrs". "0:45" becomes "0.75", which
                // shows ".75 Hr".
                int n = Integer.parseInt(spl[1].trim());
                double d = (double)n/0.60;
                int r = (int)Math.round(d);
                estimate = spl[0]+"."+String.format("%02d", r);
            }
            float f = Float.parseFloat(estimate);
            // Above 1 with a fraction, the float is shown, e.g. 1.50 as "1.5 Hrs". A whole value
            // like "2.00" or "2" shows "2 Hrs". Exactly 1 is "1 Hr". Below 1 keeps the digits after
            // the dot, e.g. "0.75" as ".75 Hr". Zero or less sets no text.
            if(f>1){
                String[] spl = estimate.split("\\.");
                // The part after the dot is read as an integer, so "2.00" gives 0 and shows the
                // whole part, "2 Hrs".
                int i = spl.length>1 ? Integer.parseInt(spl[1]) : 0;
                if(i>0){
                    result = f+" Hrs";
                }else{
                    result = spl[0]+" Hrs";
                }
            }else if(f==1){
                result = "1 Hr";
            }else if(f>0){
                String[] spl = estimate.split("\\.");
                result = "."+spl[1]+" Hr";
            }
            if(!result.trim().equals("")){
                lblEstimateHour.setText(result);
            }
        } catch (Exception e) {
        }
        // The entry is marked in progress but its timer is not running, so the white sync icon is
        // set and onStart is called with the entry's saveStart flag.
        if (tsEntry.isProgress == 1 && !tsEntry.isTSRunning()) {
            lblSync.setIcon(new ImageIcon(getClass().getResource("/Image/tsSyncWhite.png")));
            if (tsEntry.saveStart) {
                tsEntry.onStart(true);
            } else {
                tsEntry.onStart(false);
            }
        }
        // The entry is not in progress while its timer runs, so the timer is stopped and the
        // normal look is set. Otherwise, if the timer runs, including one just started above, the
        // row is highlighted.
        if (tsEntry.isProgress == 0 && tsEntry.isTSRunning()) {
            lblSync.setIcon(new ImageIcon(getClass().getResource("/Image/tsSync.png")));
            tsEntry.stopTimer();
            changeState(false);
        } else { 
            if (tsEntry.isTSRunning()) {
                changeState(true);
            }
        }
        // For an entry in progress, a rectangle at the list's full preferred height is scrolled
        // into view, which shows its last details.
        if(tsEntry.isProgress==1){
            int height = (int) ttd.getPreferredSize().getHeight();
            Rectangle rect = new Rectangle(0, height, 10, 10);
            ttd.scrollRectToVisible(rect);
        }
    }

    @Override
    public void resizeGrid(int width){
        if(OutputProcess.isPropertyVisible){
            width = width - 40;
        }
        if (width < 800) {
            int w = width - 290;
            int h1 = pnlCenter.getPreferredSize().height;
            if (w > 244) {
                pnlCenter.setPreferredSize(new Dimension(w, h1));
            } else {
                pnlCenter.setPreferredSize(new Dimension(244, h1));
            }
            pnlEast.setPreferredSize(new Dimension(150, 59));
            lblSync.setHorizontalAlignment(SwingConstants.RIGHT);
            lblSync.setBounds(113, 0, 16, 16);
            // Puts the sync marker back into pnlTime at its corner, in case the wide branch moved
            // it into pnlEast.
            pnlTime.add(lblSync);
        }else if (width < 740) {
            int w = width - 290;
            int h1 = pnlCenter.getPreferredSize().height;
            pnlCenter.setPreferredSize(new Dimension(w, h1));
        }else{
            int w = 450;
            int h1 = pnlCenter.getPreferredSize().height;
            pnlCenter.setPreferredSize(new Dimension(w, h1));
            pnlEast.setPreferredSize(new Dimension(370, 59));
            lblSync.setPreferredSize(new Dimension(40, 10));
            lblSync.setHorizontalAlignment(SwingConstants.LEFT);
            // In the wide layout the sync marker leaves pnlTime and sits in pnlEast's east region,
            // aligned left.
            pnlEast.add(lblSync, BorderLayout.EAST);
        }
        this.setPreferredSize(new Dimension(width,59));
        if(System.getProperty("os.name").startsWith("Windows")){
            // On Windows the inner panel is 10 px narrower than the row.
            pnlMain.setPreferredSize(new Dimension(width-10,59));
        }else{
            pnlMain.setPreferredSize(new Dimension(width,59));
        }
        spr.setPreferredSize(new Dimension(width,1));
        pnlMain.revalidate();
        pnlMain.repaint();
        this.revalidate();
        this.repaint();
    }

    @Override
    public void changeState(boolean isStart) {
        this.isStart = isStart;
        isPause = false;
        if(tsEntry!=null&&OutputProcess.pauseId==tsEntry.localTimesheetId){
            isPause = true;
        }
        // The highlighted look uses white text and a white stripe. A running row gets a blue
        // separator and the pause icon; a row that is only paused gets a lighter blue separator,
        // the white start icon and cleared seconds.
        if (isStart||isPause) {
            lblNotes.setIcon(notesWhite);
            setComponentBackground(false, isStart);
            txtTaskName.setForeground(Color.white);
            lblProject.setForeground(Color.white);
            lblTaskType.setForeground(Color.white);
            lblHour.setForeground(Color.white);
            lblSec.setForeground(Color.white);
            lblProjectColor.setBackground(Color.white);
            if(isStart){
                spr.setForeground(new Color(0, 144, 255));
                lblStart.setIcon(pauseIcon);
            }else{
                lblSec.setText("");
                spr.setForeground(new Color(134, 186, 236));
                lblStart.setIcon(startWhiteIcon);
            }
            lblEstimateHour.setForeground(Color.white);
            ttd.setTimeForeground(true);
        }else{
            lblNotes.setIcon(notesGray);
            setComponentBackground(false, isStart);
            txtTaskName.setForeground(new Color(76, 76, 76));
            lblProject.setForeground(tsEntry.projectColor);
            lblTaskType.setForeground(new Color(136, 136, 136));
            lblHour.setForeground(new Color(76, 76, 76));
            lblSec.setForeground(new Color(76, 76, 76));
            lblStart.setIcon(startIcon);
            lblProjectColor.setBackground(tsEntry.projectColor);
            spr.setForeground(new Color(238, 238, 238));
            lblEstimateHour.setForeground(new Color(136, 136, 136));
            ttd.setTimeForeground(false);
            lblSec.setText("");
        }
    }
}
