/*
 * Shows a small undecorated, always-on-top popup near a screen edge that grows into view, reports
 * a timesheet task's state, and forwards the user's clicks to a ProcessInterface. A caller builds
 * it with the alert kind, configures it with setTask, setIdleAlert or setTaskNotStarted, and then
 * calls showAlert, which starts slideTimer to grow the height in steps up to maxH; hideAlert
 * shrinks it again with hideTimer. The configure methods change maxH, autoPause and component
 * bounds that the slide ticks read, so they belong before showAlert. Clicks on the body, the
 * header or the close icon all end in close, which either hands off to the process instance or
 * hides the dialog itself.
 */
package SysTray;

import OutputController.ProcessInterface;

import Shared.ImageBrightness;

import Timesheet.TimesheetEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class AlertTask extends javax.swing.JDialog {

    /**
     * dismissTimer and slideTimer are created in showAlert, idleTimer in setIdleAlert and
     * hideTimer in hideAlert; each listener below stops its own timer once its work is done.
     */
    private Timer dismissTimer, slideTimer, idleTimer, hideTimer;
    /**
     * h is the current height that the slide and hide steps set, starting at 10; hh and ww are the
     * screen bottom and right edge used for placement, and x and y are the last computed location.
     * maxH is the height the slide stops at, and interval is the idle countdown in seconds.
     */
    private int h = 10, hh, ww, x, y, maxH = 65, interval = 10;
    private String osName = "";
    /**
     * notStartedAlert is fixed at construction, autoPause is set by setIdleAlert and runningAlert
     * by setRunningAlert; together they pick the width (250, 235 or 220) and the path close takes.
     */
    private final boolean notStartedAlert;
    private boolean autoPause = false, runningAlert = false;
    private JLabel lblStart, lblPause, lblIcon;
    private JPanel pnlTitle;
    private BufferedImage startIcon;
    /**
     * Static, so every alert shares it; close clears it when a plain or idle alert hides itself.
     */
    public static boolean notStartedFlag = false;
    private ProcessInterface processInstance;

    public AlertTask(boolean notStartedAlert, ProcessInterface processInstance) {
        this.processInstance = processInstance;
        this.notStartedAlert = notStartedAlert;
        osName = System.getProperty("os.name");
        // Linux gets a taller target height than the default of 65.
        if (osName.startsWith("Linux")) {
            maxH = 70;
        }
        x = ww - this.getWidth();
        initComponents();
    }
    /**
     * Fired once by dismissTimer after 15 seconds. It hides the alert, and a running alert also
     * tells the process instance it is gone.
     */
    ActionListener dismissListener = new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            dismissTimer.stop();
            setVisible(false);
            if (runningAlert) {
                processInstance.hideRunningAlert();
            }
        }
    };
    /**
     * Grows the dialog by 5 pixels every 30 ms, keeping it anchored by calling adjustlocation
     * before each resize. Starting from h = 10 with maxH = 65, the heights 15 through 65 take 11
     * ticks, about a third of a second; the next tick sees 65 >= maxH, sets the final width for
     * the alert kind, beeps once and stops the timer.
     */
    ActionListener slideListener = new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            if (getHeight() >= maxH) {
                if (notStartedAlert) {
                    setSize(250, maxH);
                } else if (autoPause) {
                    setSize(235, maxH);
                } else {
                    setSize(220, maxH);
                }
                setVisible(true);
                Toolkit.getDefaultToolkit().beep();
                slideTimer.stop();
            } else {
                h = getHeight() + 5;
                adjustlocation();
                if (notStartedAlert) {
                    setSize(250, h);
                } else if (autoPause) {
                    setSize(235, h);
                } else {
                    setSize(220, h);
                }
            }
        }
    };
    /**
     * Shrinks the dialog by 10 pixels every 100 ms until the height is at most 10, then hides it
     * and stops. From 65 the steps are 55, 45, 35, 25, 15 and 5, so the seventh tick hides the
     * dialog; the other timers are left as they are.
     */
    ActionListener hideListener = new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            if (getHeight() <= 10) {
                setVisible(false);
                hideTimer.stop();
            } else {
                h = getHeight() - 10;
                adjustlocation();
                setSize(getWidth(), h);
            }
        }
    };
    /**
     * Counts interval down once a second and rewrites the message label. Starting from 10, the
     * tenth tick reaches 0, closes the idle alert through the process instance and stops the task
     * with tsStop(true).
     */
    ActionListener idleListener = new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            interval--;
            if (interval <= 0) {
                idleTimer.stop();
                processInstance.closeIdleAlert();
                processInstance.tsStop(true);
            } else {
                notStarted.setText("Auto pause task within " + interval + " Seconds");
            }
        }
    };

    /**
     * Keeps the right edge at ww by setting x from the current width. Off Linux the top is placed
     * h above hh, the usable screen height, so the dialog rises from the bottom as it grows. On
     * Linux showAlert leaves hh at 0, so y = h. Exceptions are swallowed so that a failed
     * placement never ends a timer tick.
     */
    private void adjustlocation() {
        try {
            setLocation(x, y);
            x = ww - this.getWidth();
            if (osName.startsWith("Linux")) {
                y = hh + h;
            } else {
                y = hh - h;
            }
            setLocation(x, y);
            setVisible(true);
        } catch (Exception ex) {
        }
    }

    public void setRunningAlert() {
        runningAlert = true;
    }

    /**
     * Starts the shrink animation; hideListener hides the dialog once it is 10 pixels high or
     * less.
     */
    public void hideAlert() {
        hideTimer = new Timer(100, hideListener);
        hideTimer.start();
    }

    /**
     * Sizes the dialog to its kind's width at the starting height h, places it and starts the
     * slide. The 15-second auto dismiss runs only for a running alert, that is, one that is
     * neither a not-started nor an idle alert. Any exception is swallowed.
     */
    public void showAlert() {
        try {
            dismissTimer = new Timer(15000, dismissListener);
            slideTimer = new Timer(30, slideListener);
            // hh is measured only off Linux; adjustlocation uses it to place the dialog.
            if (!osName.startsWith("Linux")) {
                hh = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height ;
            }
            Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            // ww sits 10 pixels in from the usable screen width, so the alert stays clear of the
            // edge.
            ww = (int) maxBounds.getWidth() - 10;
            if (notStartedAlert) {
                setSize(250, h);
            } else if (autoPause) {
                setSize(235, h);
            } else {
                if (runningAlert) {
                    dismissTimer.start();
                }
                setSize(220, h);
            }
            adjustlocation();
            setVisible(true);
            slideTimer.start();
        } catch (Exception ex) {
            
        }
    }

    /**
     * Fills the running-task alert in white on blue and hides the not-started message. A blank
     * task name drops the name row: maxH shrinks to 45 (60 on Linux), and the project/type panel
     * moves up from y = 42 to the name's row at y = 20.
     */
    public void setTask(String tName, String tProject, String tType, String runningTime) {
        name.setText(tName);
        project.setText(tProject);
        type.setText(tType);
        time.setText(runningTime);
        notStarted.setVisible(false);
        if (tName.trim().equals("")) {
            if (osName.startsWith("Linux")) {
                maxH = 60;
            } else {
                maxH = 45;
            }
            jPanel1.setBounds(5, 20, 213, 20);
        }
        pnlalert.setBackground(new Color(0, 144, 255));
        jPanel1.setBackground(new Color(0, 144, 255));
        name.setForeground(Color.white);
        project.setForeground(Color.white);
        type.setForeground(Color.white);
        time.setForeground(Color.white);
    }

    /**
     * Turns the alert into a countdown. autoPause makes the slide use width 235, the project/type
     * and time rows are hidden, and the message label shows the seconds left. idleTimer starts in
     * this method rather than in showAlert, so the countdown runs from this call. Clicking the
     * pause icon only stops idleTimer, leaving the alert on screen with the last count shown.
     */
    public void setIdleAlert() {
        autoPause = true;
        notStarted.setBounds(5, 25, 200, 20);
        idleTimer = new Timer(1000, idleListener);
        jPanel1.setVisible(false);
        time.setVisible(false);
        pnlHeader.setBounds(1, 1, 228, 17);
        notStarted.setText("Auto pause task within " + interval + " Seconds");
        lblclose.setBounds(210, 0, 18, 17);
        if (osName.startsWith("Linux")) {
            maxH = 55;
        } else {
            maxH = 50;
        }
        lblPause = new JLabel(new ImageIcon(getClass().getResource("/Image/stopAlert.png")));
        lblPause.setBounds(210, 25, 20, 20);
        pnlalert.add(lblPause);
        idleTimer.start();
        lblPause.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent me) {
                lblPause.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent me) {
                lblPause.setCursor(Cursor.getDefaultCursor());
            }

            @Override
            public void mouseClicked(MouseEvent me) {
                idleTimer.stop();
            }
        });
    }

    /**
     * Builds the 250-wide not-started alert, with or without an entry. The logged time is shown
     * only when the entry's entryDate string equals today's date as yyyy-MM-dd, ignoring case;
     * otherwise the label reads 0:00.
     */
    public void setTaskNotStarted(TimesheetEntry tsEntry) {
        name.setForeground(Color.white);
        project.setForeground(Color.white);
        type.setForeground(Color.white);
        time.setForeground(Color.white);
        pnlHeader.setBounds(1, 1, 248, 17);
        lblclose.setBounds(230, 0, 18, 17);
        if (tsEntry != null) {
            String tName = tsEntry.activityName;
            name.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            project.setText(tsEntry.projectName);
            type.setText(tsEntry.taskType);
            String temp = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (temp.equalsIgnoreCase(tsEntry.entryDate)) {
                time.setText(tsEntry.getTime());
            } else {
                time.setText("0:00");
            }
            // A blank activity name hides the name row and moves the project/type panel up.
            // Otherwise the name is underlined in its own panel at x = 60, beside the start arrow
            // and the time, and the project/type panel is hidden.
            if (tName.trim().equals("")) {
                name.setVisible(false);
                jPanel1.setBounds(5, 20, 250, 20);
            } else {
                name.setText("<html><u>" + tName + "</u></html>");
                pnlTitle = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
                pnlTitle.setBackground(new Color(0, 144, 255));
                pnlTitle.add(name);
                pnlTitle.setBounds(60, 22, 250, 20);
                pnlalert.add(pnlTitle);
                jPanel1.setVisible(false);
            }
        } else {
            name.setVisible(false);
            jPanel1.setBounds(5, 20, 250, 20);
        }
        pnlalert.setBackground(new Color(0, 144, 255));
        jPanel1.setBackground(new Color(0, 144, 255));
        notStarted.setVisible(false);
        lblIcon = new JLabel(new ImageIcon(getClass().getResource("/Image/ot-logo-16.png")));
        lblIcon.setBounds(2, 0, 18, 18);
        lbltitle.setBounds(22, 0, 180, 17);
        pnlHeader.add(lblIcon);
        lblStart = new JLabel();
        // If the arrow image cannot be read, the label stays without an icon and startIcon stays
        // null.
        try {
            startIcon = ImageIO.read(getClass().getResource("/Image/whiteArrow.png"));
            lblStart.setHorizontalAlignment(SwingConstants.CENTER);
            lblStart.setIcon(new ImageIcon(startIcon));
        } catch (Exception ex) {
        }

        time.setBounds(25, 23, 40, 20);
        lblStart.setBounds(2, 23, 20, 20);
        pnlalert.add(lblStart);

        // Set on every OS, replacing the Linux value chosen in the constructor.
        maxH = 50;

        lblStart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent me) {
                lblStart.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent me) {
                lblStart.setCursor(Cursor.getDefaultCursor());
            }

            // Starts and reloads the entry, then closes the alert as a dismissal one second
            // later, without holding up the event thread. It does nothing when there is no entry.
            @Override
            public void mouseClicked(MouseEvent me) {
                if (tsEntry != null) {
                    tsEntry.onStart(true);
                    tsEntry.reload();
                    Timer closeTimer = new Timer(1000, new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                            close(true);
                        }
                    });
                    closeTimer.setRepeats(false);
                    closeTimer.start();
                }
            }

            // Pressing brightens the arrow through ImageBrightness; releasing puts the unmodified
            // startIcon back.
            @Override
            public void mousePressed(MouseEvent me) {
                (new ImageBrightness()).increaseImageBrightness(lblStart, startIcon, false, false);
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                lblStart.setIcon(new ImageIcon(startIcon));
            }
        });
    }

    /**
     * Lays out every component with absolute bounds in null-layout panels, sized for the default
     * 220-wide running alert; the configure methods later move or hide these components. The
     * dialog is undecorated, always on top and never focusable, so it appears without taking focus
     * from the user's window.
     */
    private void initComponents() {

        pnlalert = new JPanel();
        pnlHeader = new JPanel();
        lbltitle = new JLabel();
        lblclose = new JLabel();
        name = new JLabel();
        notStarted = new JLabel();
        jPanel1 = new JPanel();
        project = new JLabel();
        jLabel1 = new JLabel();
        type = new JLabel();
        time = new JLabel();

        setAlwaysOnTop(true);
        setFocusable(false);
        setFocusableWindowState(false);
        setUndecorated(true);
        setResizable(false);

        pnlalert.setBackground(new Color(255, 255, 255));
        pnlalert.setBorder(BorderFactory.createLineBorder(new Color(59, 62, 64)));
        pnlalert.setMinimumSize(new Dimension(220, 100));
        // A click on the body or the header means open the main form (close(false)); only the
        // close icon dismisses.
        pnlalert.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                pnlalertMouseClicked(evt);
            }
        });
        pnlalert.setLayout(null);

        pnlHeader.setBackground(new Color(59, 62, 64));
        pnlHeader.setPreferredSize(new Dimension(100, 50));
        pnlHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                pnlHeaderMouseClicked(evt);
            }
        });
        pnlHeader.setLayout(null);

        lbltitle.setBackground(new Color(204, 255, 204));
        lbltitle.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        lbltitle.setForeground(new Color(255, 255, 255));
        lbltitle.setHorizontalAlignment(SwingConstants.LEFT);
        lbltitle.setText("Ouput Time");
        pnlHeader.add(lbltitle);
        lbltitle.setBounds(2, 0, 180, 17);

        lblclose.setIcon(new ImageIcon(getClass().getResource("/Image/Close.png"))); // NOI18N
        lblclose.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblcloseMouseClicked(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                lblcloseMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                lblcloseMouseExited(evt);
            }
        });
        pnlHeader.add(lblclose);
        lblclose.setBounds(200, 0, 18, 17);

        pnlalert.add(pnlHeader);
        pnlHeader.setBounds(1, 1, 218, 17);

        name.setFont(new Font("Open Sans", 0, 12)); // NOI18N
        pnlalert.add(name);
        name.setBounds(5, 20, 170, 20);

        notStarted.setFont(new Font("Open Sans", 0, 13)); // NOI18N
        notStarted.setText("Task not yet started");
        pnlalert.add(notStarted);
        notStarted.setBounds(45, 25, 163, 20);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));

        project.setFont(new Font("Open Sans", 0, 11)); // NOI18N
        jPanel1.add(project);

        jLabel1.setText("    ");
        jPanel1.add(jLabel1);

        type.setFont(new Font("Open Sans", 0, 10)); // NOI18N
        jPanel1.add(type);

        pnlalert.add(jPanel1);
        jPanel1.setBounds(5, 42, 213, 20);

        time.setFont(new Font("Open Sans", 0, 12)); // NOI18N
        pnlalert.add(time);
        time.setBounds(180, 20, 40, 20);

        getContentPane().add(pnlalert, BorderLayout.CENTER);

        pack();
    }

    public void paintComponent(Graphics g) {

        int w = getWidth();
        int h1 = getHeight();
        GradientPaint gradientPaint = null;
        super.paintComponents(g);
        gradientPaint = new GradientPaint(0, 0, Color.GRAY, w, h1, Color.white);
        if (g instanceof Graphics2D) {
            Graphics2D graphics2D = (Graphics2D) g;
            graphics2D.setPaint(gradientPaint);
            graphics2D.fillRect(0, 0, w, h);
        }
    }

    private void pnlalertMouseClicked(MouseEvent evt) {
        close(false);
    }

    /**
     * Closing a not-started alert also notifies the process instance through
     * TSNotificationAlert(true) before dismissing it.
     */
    private void lblcloseMouseClicked(MouseEvent evt) {
        if (notStartedAlert) {
            processInstance.TSNotificationAlert(true);
        }
        close(true);
    }

    private void lblcloseMouseEntered(MouseEvent evt) {
        lblclose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void lblcloseMouseExited(MouseEvent evt) {
        lblclose.setCursor(Cursor.getDefaultCursor());
    }

    private void pnlHeaderMouseClicked(MouseEvent evt) {
        close(false);
    }

    /**
     * isClose true means the alert was dismissed, false means the user wants the main form.
     * Not-started and running alerts hand this to the process instance. Other alerts stop their
     * timers and hide themselves, which needs dismissTimer, so showAlert must have run first; the
     * idle alert also hands its close to closeIdleAlert, so that the next idle spell shows one
     * again.
     */
    private void close(boolean isClose) {
        if (notStartedAlert || runningAlert) {
            if (isClose) {
                if (runningAlert) {
                    processInstance.hideRunningAlert();
                } else {
                    processInstance.hideAlert();
                }
            } else {
                processInstance.showMainForm();
            }
        } else if (!notStartedAlert) {
            if (autoPause) {
                idleTimer.stop();
                processInstance.closeIdleAlert();
            }
            notStartedFlag = false;
            dismissTimer.stop();
            setVisible(false);
        } 
    }
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JLabel lblclose;
    private JLabel lbltitle;
    private JLabel name;
    private JLabel notStarted;
    private JPanel pnlalert;
    private JPanel pnlHeader;
    private JLabel project;
    private JLabel time;
    private JLabel type;
}
