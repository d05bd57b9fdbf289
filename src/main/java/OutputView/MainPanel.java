/*
 * Builds the main Swing panel of a timesheet client. The panel has a north header with a date
 * calendar, arrows, add, submit and total-hours buttons, a sync icon, and the user photo and name.
 * A collapsible activity sidebar sits on the west, and the center shows either the task grid or a
 * "No activity found" label. The panel keeps only view state and hands user actions to the shared
 * OutputProcess, which must be set through setOutputProcess before showLogin, setCalendarControl
 * or any handler runs. A date change from the arrows or setCalendar goes into OutputProcess, and
 * then setCalendarControl redraws the calendar and taskLoad refills the grid for that day. The
 * form geometry fields are kept current by componentResize and are used to place the task window
 * and the header labels.
 */
package OutputView;

import DatePicker.DatePick;

import GUI.TSLogin;
import GUI.TaskButton;

import OutputController.OutputProcess;

import Popup.Menu;

import Shared.ImageBrightness;

import Task.TaskPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class MainPanel extends javax.swing.JPanel implements MainInterface {
    /**
     * Null until setOutputProcess is called. The constructor only uses it inside listeners, which
     * run later, so the panel can be built first and wired afterwards.
     */
    private OutputProcess optProcess;

    /**
     * The three header buttons are created once in the constructor and placed with absolute bounds
     * in pnlNorth.
     */
    private final TaskButton addButton;
    private final TaskButton totalHour;
    private final TaskButton submitButton;

    /**
     * A new picker is created on each left click of the calendar.
     */
    private DatePick dPicker;
    /**
     * Created once and reused in both the timesheet list and the task view; only its contents and
     * visibility change.
     */
    private TaskGrid scrGrid;
    /**
     * Created lazily on the first showTaskPage call and reused after that.
     */
    private TaskPanel pnlTask;

    /**
     * Both images stay null if either read in the constructor throws, because the catch ignores
     * the exception. They restore the arrow icons after the pressed-brightness effect.
     */
    private BufferedImage leftIcon;
    private BufferedImage rightIcon;
    
    /**
     * Default geometry until componentResize reports the real form bounds. openTaskFrame and the
     * header layout read these values.
     */
    protected int formWidth = 420;
    protected int formHeight = 580;
    protected int formX = 0;
    protected int formY = 0;

    /**
     * Creates new form MainPanel
     */
    public MainPanel() {
        // Must run first, because the following lines add components to pnlNorth and pnlCenter,
        // which are created there.
        initComponents();

        // BorderLayout keeps one component per region. Adding the grid to CENTER makes it the
        // laid-out center in place of lblNoActivity, which initComponents put there first.
        scrGrid = new TaskGrid();
        pnlCenter.add(scrGrid, BorderLayout.CENTER);

        ImageIcon addIcon = new ImageIcon(getClass().getResource("/Image/addIcon.png"));
        addButton = new TaskButton("", addIcon, new Color(90, 180, 90), new Color(70, 160, 70), new Color(57, 132, 57));
        // pnlNorth has a null layout, so these bounds are absolute pixel positions in the header.
        addButton.setBounds(148, 25, 30, 30);
        addButton.setToolTipText("Add Task (Ctrl+N)");
        addButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pnlNorth.add(addButton);

        ImageIcon submitIcon = new ImageIcon(getClass().getResource("/Image/submit.png"));
        submitButton = new TaskButton("", submitIcon, new Color(255, 255, 255), new Color(255, 255, 255), new Color(192, 192, 192));
        submitButton.setBorder(BorderFactory.createLineBorder(new Color(192, 192, 192)));
        submitButton.setForeground(new Color(255, 255, 255));
        submitButton.setFont(new Font("Open Sans", 0, 14));
        submitButton.setBounds(177, 25, 25, 30);
        submitButton.setToolTipText("Submit for Approval");
        pnlNorth.add(submitButton);
        // Stays hidden until showSubmitApproval(true) is called.
        submitButton.setVisible(false);

        // A button used as a read-only display of the day's total time. taskLoad and
        // changeTotalHour overwrite the initial "0:00".
        totalHour = new TaskButton("0:00", null, new Color(245, 245, 245), new Color(245, 245, 245), new Color(192, 192, 192));
        totalHour.setBorder(BorderFactory.createLineBorder(new Color(192, 192, 192)));
        totalHour.setForeground(new Color(51, 51, 51));
        totalHour.setFont(new Font("Open Sans", 0, 14));
        totalHour.setBounds(90, 25, 60, 30);
        pnlNorth.add(totalHour);

        // The sidebar starts collapsed; lblMenuMouseClicked toggles it.
        pnlActivity.setVisible(false);
        lblTimesheet.setIcon(new ImageIcon(getClass().getResource("/Image/taskstart-white.png")));

        // These images are only needed for the arrow press and release effect, so a failed read
        // leaves the panel usable.
        try {
            // Load image
            leftIcon = ImageIO.read(getClass().getResource("/Image/left.png"));
            rightIcon = ImageIO.read(getClass().getResource("/Image/right.png"));
        } catch (Exception ex) {
        }

        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+N work while any component in the window has focus. It
        // opens the same task window as releasing the add button.
        KeyStroke ctrl = KeyStroke.getKeyStroke("control N");
        addButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrl, "ctrlN");
        addButton.getActionMap().put("ctrlN", new AbstractAction("ctrlN") {

            public void actionPerformed(ActionEvent evt) {
                openTaskFrame();
            }
        });

        // F5 and Ctrl+F5 are registered separately, and both request a sync.
        KeyStroke syncStroke = KeyStroke.getKeyStroke("F5");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(syncStroke, "syncTask");
        getActionMap().put("syncTask", new AbstractAction("syncTask") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                requestSync();
            }
        });
        
        KeyStroke ctrlf5 = KeyStroke.getKeyStroke("control F5");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlf5, "ctrlF5");
        getActionMap().put("ctrlF5", new AbstractAction("ctrlF5") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                requestSync();
            }
        });
        
        // The lighter gradient on press and the original gradient on release give pressed
        // feedback. The task window opens on release, and only when the left button was used.
        addButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                // BUTTON1_MASK in the modifiers means the left mouse button was involved.
                if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                    addButton.setGradient(new Color(120, 190, 120), new Color(100, 200, 100));
                    addButton.repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                if ((me.getModifiers() & (InputEvent.BUTTON1_MASK)) != 0) {
                    openTaskFrame();
                    addButton.setGradient(new Color(90, 180, 90), new Color(70, 160, 70));
                    addButton.repaint();
                }
            }

        });

        // Unlike the add button, submission fires on press, not on release.
        submitButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                    // Dereferences optProcess, so the submit button must not be shown before
                    // setOutputProcess.
                    optProcess.SubmitTimeSheet();
                }
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                submitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent me) {
                submitButton.setCursor(Cursor.getDefaultCursor());
            }
        });

        // The same right-click import menu is offered on the grid and on the empty-day label, so
        // it works whether or not the day has entries.
        scrGrid.addMouseListener(importAdapter);
        lblNoActivity.addMouseListener(importAdapter);
    }

    /**
     * Declared as a field initializer, so it already exists when the constructor body registers
     * it. The menu appears only for a right click while the shown date equals today, compared as
     * yyyy-MM-dd strings. For example, a right click while viewing yesterday does nothing.
     */
    MouseAdapter importAdapter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent me) {
            String temp1 = new SimpleDateFormat("yyyy-MM-dd").format(optProcess.getNow().getTime());
            String temp2 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            if (temp1.equalsIgnoreCase(temp2)) {
                if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    Menu importMenu = new Menu(optProcess, "Import recent");
                    importMenu.showPopup(me.getComponent(), me.getX(), me.getY());
                }
            }
        }
    };

    /**
     * Collapses the sidebar and restores the light menu styling. It also clears the static
     * OutputProcess.isPropertyVisible flag, so that state is shared through the class and not held
     * per panel.
     */
    private void resetProperty() {
        OutputProcess.isPropertyVisible = false;
        pnlActivity.setVisible(false);
        pnlMenu.setBackground(Color.white);
        lblMenu.setIcon(new ImageIcon(getClass().getResource("/Image/menu.png")));
    }

    private void requestSync() {
        optProcess.sync();
    }

    /**
     * Places the task window relative to the form centre. With the defaults (0, 0, 420, 580), x =
     * 0 + 210 - 160 = 50 and y = 0 + 290 - 150 = 140, so (50, 140) is passed to openTimesheet.
     */
    private void openTaskFrame() {
        int y = formY;
        int x = formX;
        int w = this.formWidth;
        int h = this.formHeight;

        x += (w / 2);
        y += (h / 2);
        y = y - 150;
        x = x - 160;

        optProcess.openTimesheet(x, y, null, true, false);
    }

    /**
     * Does nothing while signed out. Otherwise it loads the shown day's entries, then shows either
     * the grid or the empty label and refreshes the total. When showList is false, which is the
     * date-change path, an empty day triggers a sync and a non-empty day calls
     * syncPreviousRunningTask. showList(true) skips both calls.
     */
    private void taskLoad(boolean showList) {
        if (!optProcess.isSignout()) {
            // getNow holds the shown date, not necessarily today. The yyyy-MM-dd string is the key
            // used to load that day.
            String cDate = new SimpleDateFormat("yyyy-MM-dd").format(optProcess.getNow().getTime());
            optProcess.loadTasksFromDB(cDate, true);
            HashMap taskMap = optProcess.getTimesheetMap();

            if (taskMap.isEmpty()) {
                setTaskGridEmpty();
                lblNoActivity.setVisible(true);
                scrGrid.setVisible(false);
                // Re-adding the label makes it the BorderLayout center again, in place of the
                // grid.
                pnlCenter.add(lblNoActivity, BorderLayout.CENTER);

                if (!showList) {
                    requestSync();
                }
            } else {
                taskGridVisible();
                scrGrid.reload(taskMap);

                if (!showList) {
                    optProcess.syncPreviousRunningTask();
                }
            }

            // Runs in both branches, so an empty day also gets its total refreshed.
            totalHour.setText(optProcess.fetchTotalTime());
        }
    }

    /**
     * A new login panel is built on each call and stored on OutputProcess, where logoff, showList
     * and showConnectionStatus reach it. The header and the grid are hidden so that the login
     * panel takes the center. When a password is saved, sign-in starts at once.
     */
    protected void showLogin() {
        optProcess.pnlLogin = new TSLogin(optProcess);
        pnlControl.setVisible(false);
        pnlCenter.setVisible(false);
        add(optProcess.pnlLogin, BorderLayout.CENTER);

        if (optProcess.getSavePassword()) {
            optProcess.pnlLogin.signIn();
        }
    }

    /**
     * Fills the calendar labels with the default-locale weekday, day and month of the shown date,
     * then reloads that day's tasks. Comparing dd/MM/yyyy strings ignores the time of day. Today
     * is green, a day whose weekday abbreviation is "sun" is light gray, and any other day is
     * darker gray. For example, a shown Sunday that is not today gets (189, 186, 189).
     */
    protected void setCalendarControl() {
        Calendar now = optProcess.getNow();
        String t = new SimpleDateFormat("EEE").format(now.getTime());
        String d = new SimpleDateFormat("dd").format(now.getTime());
        String m = new SimpleDateFormat("MMM").format(now.getTime());
        lblDay.setText(t);
        lblDate.setText(d);
        lblMonth.setText(m);

        Date currentDate = new Date();
        String format1 = new SimpleDateFormat("dd/MM/yyyy").format(currentDate);
        String format2 = new SimpleDateFormat("dd/MM/yyyy").format(now.getTime());

        if (format1.equalsIgnoreCase(format2)) {
            pnlCalendar.setBackground(new Color(92, 184, 92));
        } else if (t.equalsIgnoreCase("sun")) {
            pnlCalendar.setBackground(new Color(189, 186, 189));
        } else {
            pnlCalendar.setBackground(new Color(153, 153, 153));
        }

        // Passing false lets the date-change path trigger a sync for that day.
        taskLoad(false);
    }
    
    /**
     * Must be called before showLogin, setCalendarControl, componentResize or any user
     * interaction.
     */
    protected void setOutputProcess(OutputProcess optProcess) {
        this.optProcess = optProcess;
    }
    
    /**
     * Passes the stored origin to OutputProcess. componentResize calls it on every resize.
     */
    protected void setFormPosition() {
        optProcess.setFormPosition(formX, formY);
    }

    @Override
    public void setTaskGridEmpty() {
        scrGrid.removeAllElement();
    }

    @Override
    public int getFormX() {
        return formX;
    }

    @Override
    public int getFormY() {
        return formY;
    }

    @Override
    public int getFormWidth() {
        return formWidth;
    }

    @Override
    public int getFormHeight() {
        return formHeight;
    }

    /**
     * Only refills the grid in task view, that is, when the timesheet list is not visible.
     */
    @Override
    public void reloadTask() {
        if (!optProcess.isTimesheetVisible()) {
            scrGrid.reloadMyTasks(optProcess.getTaskMap());
        }
    }

    /**
     * Switches the panel to task view. It clears the grid, marks the timesheet hidden, and moves
     * the sync icon, photo and user name into the task header. Swing removes a component from its
     * old parent when it is added to a new one. The bounds are fixed for the task header layout.
     * Then it loads the tasks and fills the grid; reloadTask runs because the timesheet flag was
     * just cleared.
     */
    @Override
    public void showTaskPage() {
        setTaskGridEmpty();
        optProcess.setTimesheetVisible(false);

        if (pnlTask == null) {
            pnlTask = new TaskPanel(optProcess);
        }

        pnlTask.setVisible(true);

        pnlNorth.setVisible(false);
        pnlCalendar.remove(lblSync);
        
        pnlTask.setPreferredSize(new Dimension(400, 60));
        lblSync.setBounds(114, 30, 16, 16);
        lblPhoto.setBounds(135, 23, 38, 38);
        lblConnectedUser.setBounds(5, 2, 166, 20);

        pnlTask.pnlTaskControl.add(lblSync);
        pnlTask.pnlTaskControl.add(lblPhoto);
        pnlTask.pnlTaskControl.add(lblConnectedUser);
        pnlControl.add(pnlTask, BorderLayout.CENTER);

        // Shows the grid even when the task list is empty, which differs from taskLoad, where an
        // empty day shows the label.
        lblNoActivity.setVisible(false);
        scrGrid.setVisible(true);
        pnlCenter.add(scrGrid, BorderLayout.CENTER);

        optProcess.loadMyTask();
        reloadTask();
    }

    /**
     * Makes the grid the visible center component again after taskLoad or the login screen has
     * replaced it.
     */
    @Override
    public void taskGridVisible() {
        lblNoActivity.setVisible(false);
        scrGrid.setVisible(true);
        pnlCenter.add(scrGrid, BorderLayout.CENTER);
    }

    @Override
    public void setConnectedUser(String connectedUser) {
        lblConnectedUser.setText(connectedUser);
    }

    @Override
    public void setUserPhoto(Image image) {
        lblPhoto.setIcon(new ImageIcon(image));
    }

    @Override
    public void showSubmitApproval(boolean timeSheetApproval) {
        if (timeSheetApproval) {
            submitButton.setVisible(true);
        } else {
            submitButton.setVisible(false);
        }
    }

    /**
     * Returns to the login screen. It clears the grid and total, hides the header and center, and
     * collapses the sidebar. It resets the sidebar icons and the default photo, and it marks the
     * timesheet hidden so that the next showList call rebuilds the list view. It finally redraws
     * the calendar, which runs taskLoad(false).
     */
    @Override
    public void logoff() {
        setTaskGridEmpty();
        totalHour.setText("0:00");
        pnlControl.setVisible(false);
        pnlCenter.setVisible(false);

        if (pnlTask != null) {
            pnlTask.setVisible(false);
        }

        // The stored password is cleared only when the user did not choose to save it, so a saved
        // password survives logoff for the auto sign-in in showLogin.
        if (!optProcess.getSavePassword() && optProcess.pnlLogin != null) {
            optProcess.setPassword("".getBytes());
            optProcess.pnlLogin.clearPassword();
        }

        resetProperty();
        lblTimesheet.setIcon(new ImageIcon(getClass().getResource("/Image/taskstart-white.png")));
        lblTask.setIcon(new ImageIcon(getClass().getResource("/Image/TaskIcon-gray.png")));
        optProcess.setTimesheetVisible(false);
        pnlActivity.setVisible(false);
        optProcess.pnlLogin.setVisible(true);
        add(optProcess.pnlLogin, BorderLayout.CENTER);
        lblPhoto.setIcon(new ImageIcon(getClass().getResource("/Image/Male_online.png")));
        setCalendarControl();    
    }

    /**
     * Ignored until a login panel exists.
     */
    @Override
    public void showConnectionStatus(String connectionStatus) {
        if (optProcess.pnlLogin != null) {
            optProcess.pnlLogin.setConnectionDetails(connectionStatus);
        }
    }

    /**
     * Guarded by the timesheet flag, so repeated calls while the list is already shown do nothing.
     * It hides the login panel and puts pnlNorth and pnlCenter back into their regions. It moves
     * the three header labels back from the task header and then loads the day with showList=true,
     * which skips the sync calls.
     */
    @Override
    public void showList() {
        if (!optProcess.isTimesheetVisible()) {
            optProcess.setTimesheetVisible(true);
            optProcess.pnlLogin.setConnectionDetails("");
            optProcess.pnlLogin.setVisible(false);

            if (pnlTask != null) {
                pnlTask.setVisible(false);
            }

            pnlControl.setVisible(true);
            pnlNorth.setVisible(true);
            scrGrid.setVisible(true);
            pnlCenter.setVisible(true);
            pnlControl.add(pnlNorth, BorderLayout.CENTER);
            // Re-adding pnlCenter makes it the center again after the login panel took that
            // region.
            add(pnlCenter, BorderLayout.CENTER);

            pnlNorth.add(lblSync);
            pnlNorth.add(lblPhoto);
            pnlNorth.add(lblConnectedUser);

            taskLoad(true);
        }
    }

    /**
     * Stores the new form bounds, reports the origin, and right-aligns the header labels against
     * the form width, but only in timesheet view. For width 420 on Windows, the name goes at 185,
     * the photo at 320 and the sync icon at 285. On other systems they go at 200, 330 and 305. The
     * grid is resized in every case.
     */
    public void componentResize(int formX, int formY, int formWidth, int formHeight) {
        this.formX = formX;
        this.formY = formY;
        this.formWidth = formWidth;
        this.formHeight = formHeight;
        
        setFormPosition();

        int x = formWidth - 220;

        // The offsets depend on the os.name system property, so Windows gets a different right
        // margin.
        if (System.getProperty("os.name").startsWith("Windows")) {

            if (optProcess.isTimesheetVisible()) {
                x -= 15;
                lblConnectedUser.setBounds(x, 2, 166, 20);
                x = formWidth - 100;
                lblPhoto.setBounds(x, 23, 38, 38);
                x -= 35;
                lblSync.setBounds(x, 30, 16, 16);
            }
        } else {
            
            if (optProcess.isTimesheetVisible()) {
                lblConnectedUser.setBounds(x, 2, 166, 20);
                x = formWidth - 90;
                lblPhoto.setBounds(x, 23, 38, 38);
                x -= 25;
                lblSync.setBounds(x, 30, 16, 16);
            }
        }

        scrGrid.componentResize(formWidth);
    }

    @Override
    public void addTask(ItemPanel ip) {
        scrGrid.addGrid(ip);
    }

    @Override
    public void editTask(int localTimesheetId) {
        scrGrid.editGrid(localTimesheetId);
    }

    /**
     * Stores the new date and redraws, which reloads that day's tasks and may trigger a sync.
     */
    @Override
    public void setCalendar(Date d) {
        optProcess.setNow(d);
        setCalendarControl();
    }

    @Override
    public void changeTotalHour() {
        totalHour.setText(optProcess.fetchTotalTime());
    }

    @Override
    public void deleteGrid(int localTimesheetId) {
        scrGrid.deleteGrid(localTimesheetId);
    }

    /**
     * The date arrows are disabled while the spinner runs and enabled again only when it stops, on
     * success or failure. Their click handlers ignore clicks while the arrows are disabled.
     */
    @Override
    public void setSyncIcon(boolean isRotate, boolean success) {
        if (isRotate) {
            lblSync.setToolTipText("");
            lblSync.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/rotate.gif")));
            lblLArrow.setEnabled(false);
            lblRArrow.setEnabled(false);
        } else {
            // Only matters when the spinner stops. A failure leaves a "Sync Failed" tooltip on the
            // icon until the next state change.
            if (success) {
                lblSync.setToolTipText("");
                lblSync.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/sync.png")));
            } else {
                lblSync.setToolTipText("Sync Failed");
                lblSync.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/syncFail.png")));
            }

            lblLArrow.setEnabled(true);
            lblRArrow.setEnabled(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToggleButton1 = new javax.swing.JToggleButton();
        pnlActivity = new javax.swing.JPanel();
        lblTimesheet = new javax.swing.JLabel();
        lblTask = new javax.swing.JLabel();
        lblSetting = new javax.swing.JLabel();
        pnlControl = new javax.swing.JPanel();
        pnlNorth = new javax.swing.JPanel();
        pnlCalendar = new javax.swing.JPanel();
        lblDate = new javax.swing.JLabel();
        lblDay = new javax.swing.JLabel();
        lblMonth = new javax.swing.JLabel();
        lblRArrow = new javax.swing.JLabel();
        lblLArrow = new javax.swing.JLabel();
        lblPhoto = new javax.swing.JLabel();
        lblConnectedUser = new javax.swing.JLabel();
        lblSync = new javax.swing.JLabel();
        pnlMenu = new javax.swing.JPanel();
        lblMenu = new javax.swing.JLabel();
        pnlCenter = new javax.swing.JPanel();
        lblNoActivity = new javax.swing.JLabel();

        jToggleButton1.setText("jToggleButton1");

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.BorderLayout());

        pnlActivity.setBackground(new java.awt.Color(58, 62, 65));
        pnlActivity.setPreferredSize(new java.awt.Dimension(40, 100));
        // Null layout, so the sidebar icons are placed by the absolute bounds set below.
        pnlActivity.setLayout(null);

        lblTimesheet.setForeground(new java.awt.Color(255, 255, 255));
        lblTimesheet.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTimesheet.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/taskstart-gray.png"))); // NOI18N
        lblTimesheet.setToolTipText("Timesheet");
        lblTimesheet.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblTimesheet.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblTimesheetMouseClicked(evt);
            }
        });
        pnlActivity.add(lblTimesheet);
        lblTimesheet.setBounds(5, 10, 25, 25);

        lblTask.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTask.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/TaskIcon-gray.png"))); // NOI18N
        lblTask.setToolTipText("Tasks");
        lblTask.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblTask.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblTaskMouseClicked(evt);
            }
        });
        pnlActivity.add(lblTask);
        lblTask.setBounds(5, 55, 25, 25);

        lblSetting.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblSetting.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/settings-gray.png"))); // NOI18N
        lblSetting.setToolTipText("Settings");
        lblSetting.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblSetting.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblSettingMouseClicked(evt);
            }
        });
        pnlActivity.add(lblSetting);
        lblSetting.setBounds(5, 95, 25, 25);

        add(pnlActivity, java.awt.BorderLayout.WEST);

        pnlControl.setOpaque(false);
        pnlControl.setPreferredSize(new java.awt.Dimension(100, 70));
        pnlControl.setLayout(new java.awt.BorderLayout());

        pnlNorth.setBackground(new java.awt.Color(255, 255, 255));
        pnlNorth.setPreferredSize(new java.awt.Dimension(400, 70));
        // Null layout, so the constructor's setBounds calls on the header buttons work as absolute
        // positions.
        pnlNorth.setLayout(null);

        pnlCalendar.setBackground(new java.awt.Color(92, 184, 92));
        pnlCalendar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        pnlCalendar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                pnlCalendarMouseClicked(evt);
            }
        });
        pnlCalendar.setLayout(null);

        lblDate.setFont(new java.awt.Font("SansSerif", 0, 18)); // NOI18N
        lblDate.setForeground(new java.awt.Color(255, 255, 255));
        lblDate.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblDate.setText("01");
        pnlCalendar.add(lblDate);
        lblDate.setBounds(0, 0, 40, 20);

        lblDay.setFont(new java.awt.Font("SansSerif", 0, 14)); // NOI18N
        lblDay.setForeground(new java.awt.Color(255, 255, 255));
        lblDay.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblDay.setText("Mon");
        pnlCalendar.add(lblDay);
        lblDay.setBounds(0, 20, 40, 20);

        pnlNorth.add(pnlCalendar);
        // A 40x40 block with the date label on the top 20 pixels and the weekday on the bottom 20.
        // The month label sits above it.
        pnlCalendar.setBounds(18, 20, 40, 40);

        lblMonth.setFont(new java.awt.Font("SansSerif", 0, 14)); // NOI18N
        lblMonth.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMonth.setText("Jan");
        pnlNorth.add(lblMonth);
        lblMonth.setBounds(18, 0, 40, 20);

        lblRArrow.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblRArrow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/right.png"))); // NOI18N
        lblRArrow.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblRArrow.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblRArrowMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblRArrowMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                lblRArrowMouseReleased(evt);
            }
        });
        pnlNorth.add(lblRArrow);
        // The arrows sit just right (58) and left (7) of the calendar block, which spans 18 to 58.
        lblRArrow.setBounds(58, 30, 10, 20);

        lblLArrow.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblLArrow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/left.png"))); // NOI18N
        lblLArrow.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblLArrow.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblLArrowMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblLArrowMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                lblLArrowMouseReleased(evt);
            }
        });
        pnlNorth.add(lblLArrow);
        lblLArrow.setBounds(7, 30, 10, 20);

        lblPhoto.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/Male_online.png"))); // NOI18N
        lblPhoto.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblPhotoMouseClicked(evt);
            }
        });
        pnlNorth.add(lblPhoto);
        lblPhoto.setBounds(285, 23, 38, 38);

        lblConnectedUser.setFont(new java.awt.Font("SansSerif", 0, 14)); // NOI18N
        lblConnectedUser.setForeground(new java.awt.Color(102, 102, 102));
        lblConnectedUser.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblConnectedUser.setText("Sample User");
        lblConnectedUser.setBorder(null);
        pnlNorth.add(lblConnectedUser);
        lblConnectedUser.setBounds(195, 2, 166, 20);

        lblSync.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/sync.png"))); // NOI18N
        lblSync.setBorder(null);
        lblSync.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblSync.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblSyncMouseClicked(evt);
            }
        });
        pnlNorth.add(lblSync);
        lblSync.setBounds(260, 30, 16, 16);

        pnlControl.add(pnlNorth, java.awt.BorderLayout.CENTER);

        pnlMenu.setBackground(new java.awt.Color(255, 255, 255));
        pnlMenu.setPreferredSize(new java.awt.Dimension(40, 100));
        pnlMenu.setLayout(null);

        lblMenu.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/menu.png"))); // NOI18N
        lblMenu.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblMenuMouseClicked(evt);
            }
        });
        pnlMenu.add(lblMenu);
        lblMenu.setBounds(10, 25, 18, 18);

        pnlControl.add(pnlMenu, java.awt.BorderLayout.WEST);

        add(pnlControl, java.awt.BorderLayout.NORTH);

        pnlCenter.setBackground(new java.awt.Color(255, 255, 255));
        pnlCenter.setLayout(new java.awt.BorderLayout());

        lblNoActivity.setFont(new java.awt.Font("SansSerif", 2, 16)); // NOI18N
        lblNoActivity.setForeground(java.awt.Color.lightGray);
        lblNoActivity.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblNoActivity.setText("No activity found");
        // The initial center component; the constructor replaces it with the grid.
        pnlCenter.add(lblNoActivity, java.awt.BorderLayout.CENTER);

        add(pnlCenter, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A left click on an enabled arrow moves the shown date one day forward and redraws. The
     * arrows are disabled while a sync spinner runs, so date changes wait for the sync to stop.
     */
    private void lblRArrowMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblRArrowMouseClicked
        if ((evt.getModifiers() & (InputEvent.BUTTON1_MASK)) != 0 && lblRArrow.isEnabled()) {
            optProcess.increaseCalendarDate(1);
            setCalendarControl();
        }
    }//GEN-LAST:event_lblRArrowMouseClicked

    /**
     * Same as the right arrow but one day back.
     */
    private void lblLArrowMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblLArrowMouseClicked
        if ((evt.getModifiers() & (InputEvent.BUTTON1_MASK)) != 0 && lblLArrow.isEnabled()) {
            optProcess.decreaseCalendarDate(1);
            setCalendarControl();
        }
    }//GEN-LAST:event_lblLArrowMouseClicked

    private void pnlCalendarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_pnlCalendarMouseClicked
        if ((evt.getModifiers() & (InputEvent.BUTTON1_MASK)) != 0) {
            Calendar now = optProcess.getNow();

            dPicker = new DatePick(now, this);
            dPicker.hideTomorrow();
            // Opens the picker 15 pixels left of the calendar and 42 pixels below its top on
            // screen, which is just under the 40-pixel-high block, at 200x210.
            dPicker.setBounds(pnlCalendar.getLocationOnScreen().x - 15, pnlCalendar.getLocationOnScreen().y + 42, 200, 210);
            dPicker.setVisible(true);
        }
    }//GEN-LAST:event_pnlCalendarMouseClicked

    /**
     * The same icon has two meanings: it syncs in timesheet view and sends a task request in task
     * view.
     */
    private void lblSyncMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblSyncMouseClicked
        if (optProcess.isTimesheetVisible()) {
            requestSync();
        } else {
            optProcess.taskRequest();
        }
    }//GEN-LAST:event_lblSyncMouseClicked

    /**
     * After showList moves the header labels back, componentResize re-applies their right-aligned
     * positions, which showTaskPage had changed for the task header.
     */
    private void lblTimesheetMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblTimesheetMouseClicked
        lblTimesheet.setIcon(new ImageIcon(getClass().getResource("/Image/taskstart-white.png")));
        lblTask.setIcon(new ImageIcon(getClass().getResource("/Image/TaskIcon-gray.png")));

        showList();
        componentResize(formX, formY, formWidth, formHeight);
    }//GEN-LAST:event_lblTimesheetMouseClicked

    private void lblTaskMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblTaskMouseClicked
        lblTimesheet.setIcon(new ImageIcon(getClass().getResource("/Image/taskstart-gray.png")));
        lblTask.setIcon(new ImageIcon(getClass().getResource("/Image/TaskIcon-white.png")));
        // OutputProcess handles the switch to task view.
        optProcess.showTaskPage(true);
    }//GEN-LAST:event_lblTaskMouseClicked

    private void lblSettingMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblSettingMouseClicked
        optProcess.openSettings();
    }//GEN-LAST:event_lblSettingMouseClicked

    /**
     * Toggles the sidebar and sets the static property flag to match. It then re-runs
     * componentResize so that the header labels and the grid are laid out again with the current
     * form width.
     */
    private void lblMenuMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblMenuMouseClicked
        if (pnlActivity.isVisible()) {
            resetProperty();
        } else {
            OutputProcess.isPropertyVisible = true;
            pnlActivity.setVisible(true);
            lblMenu.setIcon(new ImageIcon(getClass().getResource("/Image/menuWhite.png")));
            pnlMenu.setBackground(new Color(58, 62, 65));
        }

        componentResize(formX, formY, formWidth, formHeight);
    }//GEN-LAST:event_lblMenuMouseClicked

    /**
     * Opens the logoff popup at the click point on the photo.
     */
    private void lblPhotoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblPhotoMouseClicked
        Menu logoffMenu = new Menu(optProcess, "Logoff");
        logoffMenu.showPopup(evt.getComponent(), evt.getX(), evt.getY());
    }//GEN-LAST:event_lblPhotoMouseClicked

    /**
     * Shows a brightened version of the stored image while pressed. Releasing restores the
     * unmodified image.
     */
    private void lblLArrowMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblLArrowMousePressed
        new ImageBrightness().increaseImageBrightness(lblLArrow, leftIcon, false, false);
    }//GEN-LAST:event_lblLArrowMousePressed

    private void lblLArrowMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblLArrowMouseReleased
        lblLArrow.setIcon(new ImageIcon(leftIcon));
    }//GEN-LAST:event_lblLArrowMouseReleased

    private void lblRArrowMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblRArrowMousePressed
        new ImageBrightness().increaseImageBrightness(lblRArrow, rightIcon, false, false);
    }//GEN-LAST:event_lblRArrowMousePressed

    private void lblRArrowMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblRArrowMouseReleased
        lblRArrow.setIcon(new ImageIcon(rightIcon));
    }//GEN-LAST:event_lblRArrowMouseReleased


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton jToggleButton1;
    private javax.swing.JLabel lblConnectedUser;
    private javax.swing.JLabel lblDate;
    private javax.swing.JLabel lblDay;
    private javax.swing.JLabel lblLArrow;
    private javax.swing.JLabel lblMenu;
    private javax.swing.JLabel lblMonth;
    private javax.swing.JLabel lblNoActivity;
    private javax.swing.JLabel lblPhoto;
    private javax.swing.JLabel lblRArrow;
    private javax.swing.JLabel lblSetting;
    private javax.swing.JLabel lblSync;
    private javax.swing.JLabel lblTask;
    private javax.swing.JLabel lblTimesheet;
    private javax.swing.JPanel pnlActivity;
    private javax.swing.JPanel pnlCalendar;
    private javax.swing.JPanel pnlCenter;
    private javax.swing.JPanel pnlControl;
    private javax.swing.JPanel pnlMenu;
    private javax.swing.JPanel pnlNorth;
    // End of variables declaration//GEN-END:variables

}
