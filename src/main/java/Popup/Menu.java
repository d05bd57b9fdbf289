/*
 * Shows a one-item popup menu whose item text comes from the caller; choosing the item logs off
 * when the text is "Logoff", and otherwise opens the import popup at the point where this menu was
 * last shown.
 */
package Popup;

import OutputController.ProcessInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Menu extends JPopupMenu {

    private Font font;
    private String item;
    private ProcessInterface processInstance;
    private int x;
    private int y;

    public Menu(ProcessInterface processInstance, String item){
        this.item = item;
        this.processInstance = processInstance;
        font = new Font("Segoe UI", Font.PLAIN, 13);
        setMenu(); 
    }

    private void setMenu(){
        JMenuItem menuItem = new JMenuItem(item);
        menuItem.setForeground(new Color(61,63,63));
        menuItem.setFont(font);
        menuItem.addActionListener(listener);
        add(menuItem);
    }

    /**
     * Keeps the coordinates, relative to com, for the listener to pass on to showImportPopup.
     */
    public void showPopup(Component com, int x, int y){
        this.x = x;
        this.y = y;
        show(com,x,y);
    }

    ActionListener listener = new ActionListener() {
        @Override
        public void actionPerformed (ActionEvent ae) {
            // A JMenuItem's action command defaults to its text, so the item string chosen by the
            // caller decides the branch.
            if (ae.getActionCommand().equals("Logoff")){
                processInstance.logoff();
            }else{
                processInstance.showImportPopup(x,y);
            }
        }
    };

}
