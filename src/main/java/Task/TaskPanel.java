package Task;

import OutputController.ProcessInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Draws the header bar above the task list: a "My Tasks" title, a link icon, a bottom separator
 * and an empty fixed-size panel on the east. Clicking the icon calls openOutputURL on the process
 * instance. pnlTask and pnlTaskControl are public, so other code can add components to them.
 */
public class TaskPanel extends JPanel {

    /**
     * Used only by the link icon's click handler.
     */
    private ProcessInterface otInstance;

    public TaskPanel(ProcessInterface otInstance) {
        this.otInstance = otInstance;
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSeparator1 = new JSeparator();
        pnlTask = new JPanel();
        lblMyTask = new JLabel();
        lblLink = new JLabel();
        pnlTaskControl = new JPanel();

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        jSeparator1.setForeground(new Color(238, 238, 238));
        jSeparator1.setPreferredSize(new Dimension(50, 1));
        add(jSeparator1, BorderLayout.SOUTH);

        pnlTask.setOpaque(false);
        // Left-aligned flow with 10-pixel gaps between items and 20 pixels above and below, which
        // keeps the icon just after the title.
        pnlTask.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 20));

        lblMyTask.setFont(new Font("SansSerif", 0, 20));
        lblMyTask.setForeground(new Color(54, 54, 54));
        lblMyTask.setText("My Tasks");
        pnlTask.add(lblMyTask);

        lblLink.setHorizontalAlignment(SwingConstants.RIGHT);
        // The icon image is loaded as a classpath resource.
        lblLink.setIcon(new ImageIcon(getClass().getResource("/Image/OTLinkGray.png")));
        lblLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblLinkMouseClicked(evt);
            }
        });
        pnlTask.add(lblLink);

        add(pnlTask, BorderLayout.CENTER);

        pnlTaskControl.setBorder(null);
        pnlTaskControl.setOpaque(false);
        pnlTaskControl.setPreferredSize(new Dimension(185, 41));
        // With a null layout, anything added to this 185 by 41 panel must be given explicit bounds
        // to appear.
        pnlTaskControl.setLayout(null);
        add(pnlTaskControl, BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents

    private void lblLinkMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblLinkMouseClicked
       // A single click is enough here, because the handler does not check the click count or the
       // button.
       otInstance.openOutputURL();

    }//GEN-LAST:event_lblLinkMouseClicked

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
    private JSeparator jSeparator1;
    private JLabel lblLink;
    private JLabel lblMyTask;
    public JPanel pnlTask;
    public JPanel pnlTaskControl;
    // End of variables declaration//GEN-END:variables
}
