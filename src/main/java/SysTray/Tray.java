/*
 * Puts the app's icon in the system tray when the platform supports one, and tells the process
 * instance whether tray support is available. The icon image shows connection and task state
 * through setConnectionStatus, and a double left click shows the main form. Each right-button
 * release rebuilds the popup menu from the current active task, so its Pause or Continue item
 * matches the task's state. The menu is shown with a tiny hidden dialog as its invoker, which
 * hides itself when it loses focus. Menu choices are dispatched by their label text to the process
 * instance.
 */
package SysTray;

import OutputController.OutputProcess;
import OutputController.ProcessInterface;

import OutputView.OutputTime;

import Timesheet.TimesheetEntry;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Tray {

    private Font font;
    private SystemTray tray;
    private TrayIcon trayIcon;
    private ImageIcon img, grayImg, stop;
    /**
     * The popup's invoker; hiding it when focus leaves lets a click elsewhere close the menu.
     */
    protected JDialog hiddenDialog;
    private ProcessInterface processInstance;
    protected JPopupMenu systemTrayPopupMenu;
    /**
     * Set by buildSystemTrayJPopupMenu and read right after it to choose the popup's vertical
     * offset.
     */
    private boolean hasActiveTask = false;

    public Tray(ProcessInterface processInstance) {
        this.processInstance = processInstance;
        font = new Font("Segoe UI", 0, 12);
        if (SystemTray.isSupported()) {
            processInstance.setTraySupport(true);
            // get the SystemTray instance
            tray = SystemTray.getSystemTray();
            systemTrayPopupMenu = buildSystemTrayJPopupMenu();
            String osname = System.getProperty("os.name");
            // OS names starting with Linux or Sun get their own icon set; every other OS uses the
            // 16-pixel images.
            if (osname.trim().startsWith("Linux") || osname.trim().startsWith("Sun")) {
                img = new ImageIcon(getClass().getResource("/Image/ot--logo-linux.png"));
                grayImg = new ImageIcon(getClass().getResource("/Image/ot--logo-linux-g.png"));
                stop = new ImageIcon(getClass().getResource("/Image/TaskStop-linux.png"));
            } else {
                img = new ImageIcon(getClass().getResource("/Image/ot-logo-16.png"));
                grayImg = new ImageIcon(getClass().getResource("/Image/ot-logo-16-g.png"));
                stop = new ImageIcon(getClass().getResource("/Image/TaskStop-16.png"));
            }
            trayIcon = new TrayIcon(img.getImage(), "OutputTime");
            // Auto-size is off, so each image is drawn at its own size.
            trayIcon.setImageAutoSize(false);
            trayIcon.addMouseListener(mouseListener);

            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                // trayIcon has already been created at this point even though support is now
                // reported as false.
                processInstance.setTraySupport(false);
            }

            // With no active task, the icon starts in the stopped state.
            if (OutputProcess.activeTask == null) {
                setConnectionStatus(processInstance.isSignout(), true);
            } else {
                setConnectionStatus(processInstance.isSignout(), !OutputProcess.activeTask.isTSRunning());
            }
        } else {
            processInstance.setTraySupport(false);
        }
        // Created whether or not the tray is supported; at 5 by 5 pixels it is barely visible
        // while it serves as the menu's invoker.
        hiddenDialog = new JDialog();
        hiddenDialog.setSize(5, 5);
        hiddenDialog.addWindowFocusListener(new WindowFocusListener() {

            @Override
            public void windowLostFocus(WindowEvent we) {
                hiddenDialog.setVisible(false);
            }

            @Override
            public void windowGainedFocus(WindowEvent we) {
            }
        });
    }

    //  Builds the popup menu for the system tray icon
    private JPopupMenu buildSystemTrayJPopupMenu() {
        // With an active task, the first item is Pause if the task is running and Continue if it
        // is not. With no active task, Continue appears only when the timesheet map still holds
        // OutputProcess.pauseId. Settings is left out while signed out; Sign Out and Exit are
        // always added.
        ImageIcon pauseIcon, playIcon;
        JPopupMenu menu = new JPopupMenu();
        TimesheetEntry tsEntry = OutputProcess.activeTask;
        hasActiveTask = false;
        if (tsEntry != null) {
            hasActiveTask = true;
            if (tsEntry.isTSRunning()) {
                pauseIcon = new ImageIcon(getClass().getResource("/Image/pause1.png"));
                JMenuItem pause = new JMenuItem("Pause");
                pause.setIcon(pauseIcon);
                pause.setFont(font);
                pause.addActionListener(menuListener);
                menu.add(pause);
            } else {
                playIcon = new ImageIcon(getClass().getResource("/Image/play1.png"));
                JMenuItem cont = new JMenuItem("Continue");
                cont.setIcon(playIcon);
                cont.setFont(font);
                cont.addActionListener(menuListener);
                menu.add(cont);
            }
        } else {
            HashMap<Integer, TimesheetEntry> tsMap = processInstance.getTimesheetMap();
            if (tsMap.containsKey(OutputProcess.pauseId)) {
                playIcon = new ImageIcon(getClass().getResource("/Image/play1.png"));
                JMenuItem cont = new JMenuItem("Continue");
                cont.setIcon(playIcon);
                cont.setFont(font);
                cont.addActionListener(menuListener);
                menu.add(cont);
            }
        }

        JMenuItem settingMenuItem = new JMenuItem("Settings");
        JMenuItem signoutMenuItem = new JMenuItem("Sign Out");
        JMenuItem exitMenuItem = new JMenuItem("Exit");

        exitMenuItem.setFont(font);
        signoutMenuItem.setFont(font);
        settingMenuItem.setFont(font);

        settingMenuItem.addActionListener(menuListener);
        exitMenuItem.addActionListener(menuListener);
        signoutMenuItem.addActionListener(menuListener);

        if (!processInstance.isSignout()) {
            menu.add(settingMenuItem);
        }
        menu.add(signoutMenuItem);
        menu.add(exitMenuItem);

        return menu;
    }

    /**
     * A left double click shows the main form; single clicks do nothing.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int modifiers = e.getModifiers();
            if ((modifiers & InputEvent.BUTTON1_MASK) != 0 && e.getClickCount() == 2) {
                OutputTime.mForm.setVisible(true);
            }
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            int modifiers = me.getModifiers();
            if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
                // pop up the menu
                systemTrayPopupMenu = buildSystemTrayJPopupMenu();
                String osName = System.getProperty("os.name");
                // Off Linux the menu is lifted above the pointer, by 100 pixels when hasActiveTask
                // added a Pause or Continue item and by 80 otherwise, so it opens upward; on Linux
                // it opens at the pointer.
                if (osName.startsWith("Linux")) {
                    systemTrayPopupMenu.setLocation(me.getX(), me.getY());
                } else if (hasActiveTask) {
                    systemTrayPopupMenu.setLocation(me.getX(), me.getY() - 100);
                } else {
                    systemTrayPopupMenu.setLocation(me.getX(), me.getY() - 80);
                }
                // The hidden dialog is shown at the pointer before the menu, so the menu has a
                // visible invoker and closes when that dialog loses focus.
                hiddenDialog.setLocation(me.getX(), me.getY());
                systemTrayPopupMenu.setInvoker(hiddenDialog);
                hiddenDialog.setVisible(true);
                systemTrayPopupMenu.setVisible(true);
            }
        }
    };

    /**
     * Hides the invoker dialog first, which closes the menu, and then maps the item's label to a
     * process call. Only Exit is compared after trimming. Pause calls tsStop(false), while the
     * idle alert's countdown uses tsStop(true).
     */
    private ActionListener menuListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            hiddenDialog.setVisible(false);
            String cmd = e.getActionCommand();
            if (cmd.trim().equals("Exit")) {
                processInstance.exitForm();
            } else if (cmd.equals("Settings")) {
                processInstance.openSettings();
            } else if (cmd.equals("Sign Out")) {
                processInstance.logoff();
            } else if (cmd.equals("Pause")) {
                processInstance.tsStop(false);
            } else if (cmd.equals("Continue")) {
                processInstance.tsContinue();
            }
        }
    };

    /**
     * Signing out takes precedence: a signed-out user sees the gray icon whatever the task state;
     * otherwise isStop selects the stop icon over the normal logo.
     */
    public void setConnectionStatus(boolean logoff, boolean isStop) {
        if (logoff) {
            trayIcon.setImage(grayImg.getImage());
        } else if (isStop) {
            trayIcon.setImage(stop.getImage());
        } else {
            trayIcon.setImage(img.getImage());
        }
    }

    public void setTrayToolTip(String toolTip) {
        // Does nothing when no tray icon was created.
        if (trayIcon != null) {
            trayIcon.setToolTip(toolTip);
        }
    }
}
