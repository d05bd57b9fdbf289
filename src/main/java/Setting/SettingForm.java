package Setting;

import GUI.TSFrame;

import OutputController.ProcessInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * <p/>
 * The Form class for settings display at center
 * This is displaying GUI for Output Time Preferences
 * 
 */

public class SettingForm extends TSFrame implements WindowListener{
    private SettingPanel sPanel; //To collect controls for Settings
    private ProcessInterface instance;
    
    /** Creates a new instance of Setting */
    public SettingForm(ImageIcon formIcon, ProcessInterface instance) {
        // The constructor parameter shadows the field, so the Escape action below closes through
        // the parameter, which refers to the same object.
        super("Output Time - Preferences (V1.0.20)"); //it will inherite from TSFrame
        this.instance = instance;
        sPanel = new SettingPanel(instance); //Creates the object for SettingPanel which shows the GUI for settings.
        
        int y = instance.getFormY();
        int x = instance.getFormX();
        int w = instance.getFormWidth();
        int h = instance.getFormHeight();

        // Centre the 350x250 form on the owner form. For example, owner x=100 and width 600 give a
        // centre of 400, and 400 - 175 = 225.
        x = x + w/2;
        y = y + h/2;
        
        y = y - 125;
        x = x - 175;
        
        setFormSize(x, y, 350, 250, 350, 250);
        setIconImage(formIcon.getImage()); //To set the Icon for the Form
        addWindowListener(this);
        setContentComponent(sPanel); //To add the content Pane for the settingForm
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE ); //hide the form when it is closed
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        // WHEN_IN_FOCUSED_WINDOW, so Escape works whichever control has focus.
        sPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc,"escape"); //To close the Setting when you hit the escape key
        
        sPanel.getActionMap().put("escape", new AbstractAction("escape") {
           public void actionPerformed(ActionEvent ae) {
                instance.closeSettings(); 
           }
         }
        );
    }
    
    public void windowDeactivated(WindowEvent we) { }

    public void windowActivated(WindowEvent we) { }

    public void windowDeiconified(WindowEvent we) { }

    public void windowIconified(WindowEvent we) { }

    public void windowClosed(WindowEvent we) {
        instance.closeSettings();
    }

    /**
     * Closing from the title bar goes through closeSettings, the same as Escape and Cancel.
     */
    public void windowClosing(WindowEvent we) {
        instance.closeSettings();
    }

    public void windowOpened(WindowEvent we) { }
}
