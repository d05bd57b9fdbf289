/*
 * The top-level application frame. Its constructor picks the cross-platform look-and-feel when
 * os.name starts with Linux or Sun, and the system one otherwise, silently ignoring failures. It
 * then sets exit-on-close and packs the frame; real geometry comes later from setFormSize.
 */
package GUI;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TSFrame extends JFrame{
    public TSFrame(String title){
        String s = System.getProperty("os.name");
        try {
            if (s.trim().startsWith("Linux") || s.trim().startsWith("Sun")) {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }

        } catch (Exception e) {
        }
            
        this.initComponents();
        this.setTitle(title);       
    }
    /**
     * Sets position, size and a minimum size (mw by mh) that the user cannot shrink the window
     * below.
     */
    public void setFormSize(int x, int y, int width, int height, int mw, int mh){        
        this.setBounds(x, y, width, height);
        this.setSize(width, height);
        this.setMinimumSize(new Dimension(mw, mh));
    }
    public void setContentComponent(JPanel component){
        this.add(component);
    }
    private void initComponents(){
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Packed before any content is added, so the size is minimal until setFormSize runs.
        this.pack();
    }
}
