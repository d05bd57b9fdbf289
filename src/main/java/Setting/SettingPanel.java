/*
 * Builds the preferences panel, fills its controls from the values read through the application
 * interface, and writes them back when Save is clicked. The constructor calls initComponents
 * first, then loads stored values, then adjusts the startup label by operating system; on Linux or
 * Sun it hides the startup box and moves the other controls. Save sends the pause, startup,
 * notification and stop-task values to the interface and then asks it to close the settings, while
 * Cancel only asks it to close. The pause check box keeps the interval combo enabled only while it
 * is ticked.
 */
package Setting;

import OutputController.ProcessInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p/>
 * This is the main JPanel for Setting Form
 * 
 */

public class SettingPanel extends JPanel {
    /**
     * The same reference is read from in the constructor and written to on Save, so both go
     * through one application interface.
     */
    ProcessInterface otInstance;
    private JLabel cancel;
    private JCheckBox chkNotification;
    private JCheckBox chkStartup;
    private JCheckBox chkStop;
    private JCheckBox chkpause;
    private JComboBox interval;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel min;
    private JLabel save;

    public SettingPanel(ProcessInterface otInstance){
        
        this.otInstance = otInstance; //To read and save the settings through the application interface
        
        // Must run before any setter below, because every control field is null until
        // initComponents creates it.
        initComponents();
            
        boolean autoPause = otInstance.getAutoPauseSetting();
        chkpause.setSelected(autoPause); // To show setting options for AutoPause or not
        
        // The explicit enable step is needed because initComponents already ticks chkpause, so
        // when autoPause is true setSelected changes nothing and fires no item event to enable the
        // combo.
        if(autoPause){
            String temp = String.valueOf(otInstance.getAutoPauseInterval());
            // Selection is by string because the combo model holds strings; a stored interval
            // outside "5", "10", "15", "20" is not in the uneditable list, so the selection stays
            // at the first item, "5".
            interval.setSelectedItem(temp); // To select the interval in the combo box using the int value
            
            interval.setEnabled(true); //To enable the combo box for these parameters
        }else{
            interval.setEnabled(false);    
        }
            
        chkStartup.setSelected(otInstance.getStartupSetting()); // To get the setting for the startup option
        chkNotification.setSelected(otInstance.getNotifySetting()); // To get the settings for the show notification
        chkStop.setSelected(otInstance.getTaskStopSetting());
        
        String osName = System.getProperty("os.name");
        
        if(osName.startsWith("Windows")) {
            chkStartup.setText("Load at Windows startup");
        } else if(osName.trim().startsWith("Mac")) {
            chkStartup.setText("Load at Mac startup");
        } else if(osName.trim().startsWith("Linux") || osName.trim().startsWith("Sun")) {
            // With the startup box hidden, the notification and stop boxes move up one 30-pixel
            // row, from 70 and 100 to 40 and 70. The pause label, combo and minutes label are
            // widened and shifted right by 20, 10 and 10 pixels.
            chkStartup.setVisible(false);
            chkNotification.setBounds(6,40,380,20);
            chkStop.setBounds(6,70,370,20);
            
            Font font = new Font("SansSerif", Font.PLAIN, 12);
            chkpause.setFont(font);
            interval.setFont(font);
            chkStartup.setFont(font);
            min.setFont(font);
            chkpause.setBounds(6,10,220,20);
            interval.setBounds(230,10,45,20);
            min.setBounds(285,10,90,20);
            save.setFont(font);
            cancel.setFont(font);
        }
        
        
    }
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        chkpause = new JCheckBox();
        interval = new JComboBox();
        min = new JLabel();
        chkStartup = new JCheckBox();
        chkNotification = new JCheckBox();
        chkStop = new JCheckBox();
        jPanel2 = new JPanel();
        save = new JLabel();
        cancel = new JLabel();

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        jPanel1.setBackground(new Color(255, 255, 255));
        // With no layout manager, each child is placed only by its own setBounds, which is why the
        // constructor can reposition controls afterwards.
        jPanel1.setLayout(null);

        chkpause.setBackground(new Color(255, 255, 255));
        chkpause.setFont(new Font("Segoe UI", 0, 12));
        // This default is overwritten by the stored value in the constructor.
        chkpause.setSelected(true);
                    
        chkpause.setText("Auto pause if I am inactive for");
        chkpause.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                chkpauseItemStateChanged(evt);
            }
        });
        jPanel1.add(chkpause);
        chkpause.setBounds(6, 10, 200, 20);
        
        // Values are strings; saveMouseClicked parses the selected one back to an int, so "15"
        // becomes 15.
        interval.setModel(new DefaultComboBoxModel(new String[] { "5", "10", "15", "20" }));
        jPanel1.add(interval);
        interval.setBounds(220, 10, 45, 20);

        min.setFont(new Font("Segoe UI", 0, 12));
        min.setText("Minutes");
        jPanel1.add(min);
        min.setBounds(275, 10, 90, 20);

        chkStartup.setBackground(Color.white);
        chkStartup.setFont(new Font("SansSerif", 0, 12));
        chkStartup.setText("Load at Windows startup");
        jPanel1.add(chkStartup);
        chkStartup.setBounds(6, 40, 380, 20);

        chkNotification.setBackground(Color.white);
        chkNotification.setFont(new Font("SansSerif", 0, 12));
        chkNotification.setText("Show Task Notification");
        jPanel1.add(chkNotification);
        chkNotification.setBounds(6, 70, 370, 20);

        chkStop.setBackground(new Color(255, 255, 255));
        chkStop.setFont(new Font("SansSerif", 0, 12));
        chkStop.setText("Stop current running task while exit / logoff");
        jPanel1.add(chkStop);
        chkStop.setBounds(6, 100, 370, 20);

        add(jPanel1, BorderLayout.CENTER);

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setPreferredSize(new Dimension(400, 35));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        save.setBackground(new Color(49, 140, 231));
        save.setForeground(Color.white);
        save.setHorizontalAlignment(SwingConstants.CENTER);
        save.setText("Save");
        save.setOpaque(true);
        save.setPreferredSize(new Dimension(75, 23));
        // Save and Cancel are labels made to look like buttons, so they respond only to a mouse
        // click through this listener, not to the keyboard.
        save.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                saveMouseClicked(evt);
            }
        });
        jPanel2.add(save);

        cancel.setBackground(new Color(204, 204, 204));
        cancel.setHorizontalAlignment(SwingConstants.CENTER);
        cancel.setText("Cancel");
        cancel.setOpaque(true);
        cancel.setPreferredSize(new Dimension(75, 23));
        cancel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                cancelMouseClicked(evt);
            }
        });
        jPanel2.add(cancel);

        add(jPanel2, BorderLayout.SOUTH);
       
    }
    //GEN-END:initComponents
    
     private void saveMouseClicked(MouseEvent evt) {//GEN-FIRST:event_saveMouseClicked
         
         // The interval is parsed and sent even when auto pause is unticked, because the disabled
         // combo still keeps its selection.
         int pauseInterval = Integer.parseInt(interval.getSelectedItem().toString());
         otInstance.setSettingValue(chkpause.isSelected(),pauseInterval);
         
        /* save changes made to the startup setting */
        boolean isStartup;
        isStartup = chkStartup.isSelected();
        
        // Startup and notification are written only when they differ from the stored value,
        // whereas the stop-task value below is always written.
        if(otInstance.getStartupSetting() != isStartup)
        {
            //set the new value in the application interface reference
            otInstance.setStartupSetting(isStartup);
        }
        
        /* save changes made to the Notification setting */
        boolean isNotify;
        isNotify = chkNotification.isSelected();
        
        if(otInstance.getNotifySetting() != isNotify)
        {
            //set the new value in the application interface reference
            otInstance.setNotifySetting(isNotify);
        }

        /* save the Stop Task setting */
        boolean isStop;
        isStop = chkStop.isSelected();
        otInstance.setTaskStopSetting(isStop);

         
         // Closing comes last so that every value has been handed to the interface first.
         otInstance.closeSettings();
     }//GEN-LAST:event_saveMouseClicked
 
      private void cancelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_cancelMouseClicked
          otInstance.closeSettings(); 
      }//GEN-LAST:event_cancelMouseClicked
      
       private void chkpauseItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_chkpauseItemStateChanged
           // Runs on every state change of the box, including the one caused by the constructor's
           // setSelected, keeping the combo's enabled state in step.
           if(chkpause.isSelected()){
               interval.setEnabled(true);    
           }else{
               interval.setEnabled(false);    
           }
       }//GEN-LAST:event_chkpauseItemStateChanged

     
}
