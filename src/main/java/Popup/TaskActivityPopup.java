/*
 * Shows a scrolling popup of task activities whose names contain the search text, ignoring case,
 * and whose project id matches this popup's. search stores the anchor component, position and
 * text, then setMenu rebuilds the items from the shared map and either shows the popup or hides
 * it. The caller drives keyboard selection: setMenuArmed moves the armed (highlighted) item for
 * arrow keys, and getSelected returns it. Each item's name holds its map key as a string, so the
 * shared action listener can tell which activity was chosen.
 */
package Popup;

import Shared.TaskActivity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenuItem;

public class TaskActivityPopup extends JScrollPopupMenu{
    
    private Font font;
    private int x, y;
    private String searchContent;
    private Component com;
    /**
     * Maps key to activity; it is read again on every rebuild, so later changes to the map show up
     * on the next search.
     */
    private HashMap<Integer, TaskActivity> taskActivity;
    private ActionListener activityListener;
    /**
     * Only activities whose getProjectId equals this value are listed.
     */
    private int projectId;
        
    public TaskActivityPopup(HashMap<Integer, TaskActivity> taskActivity, ActionListener activityListener, int projectId){
        super(true);
        this.projectId = projectId;
        this.taskActivity = taskActivity;
        this.activityListener = activityListener;
        font = new Font("SansSerif", Font.PLAIN, 14);
        // An empty set removes the forward traversal keys, so Tab no longer moves focus forward
        // out of this popup.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
    }
    
    private void setMenu(){
        
        boolean avail = false;
        
        // Old items are cleared first, so repeated searches never stack results.
        for(int i = getComponentCount() - 1; i >= 0; i --){
            remove(i);
        }
        
        Iterator it = taskActivity.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            int key = (Integer)entry.getKey();
            TaskActivity ta = (TaskActivity)entry.getValue();
            String temp = ta.getName();
            
            // searchContent is set by search before this runs, and an empty string matches every
            // name in the project.
            if(temp.toLowerCase().contains(searchContent.toLowerCase()) && projectId == ta.getProjectId()){
            
                avail = true;
                
                JMenuItem item = new JMenuItem(ta.getName());
                // The map key travels in the component name, so the listener can map a clicked
                // item back to its activity.
                item.setName(String.valueOf(key));
                item.addActionListener(activityListener);
                item.setMargin(new Insets(0, -25, 0, 0));
                item.setBackground(new Color(248, 248, 248));
                item.setOpaque(true);
                item.setForeground(new Color(85, 85, 85));
                item.setPreferredSize(new Dimension(280, 25));
                item.setFont(font);
                this.add(item);
            }
        }
        
        // With no match the popup is hidden rather than shown empty.
        if(avail)
            this.show(com, x, y);
        else
            setVisible(false);
    }
    
    public void setMenuArmed(boolean up){
        
        int c;
        int index;
        JMenuItem item;
        
        if(up){
            index = 0;
            
            // The downward scan leaves index at the lowest armed item. With none armed, index
            // stays 0, becomes -1 and is clamped to 0, so the first item is armed. Up on the first
            // item stays there and does not wrap.
            for(int i = getComponentCount() - 1; i >= 0; i --){
                item = (JMenuItem) getComponent(i);

                if(item.isArmed())
                    index = i;

                item.setArmed(false);
            }

            --index;

            if(index < 0)
                index = 0;

            item = (JMenuItem) getComponent(index);
            item.setArmed(true);
            
        }
        else{
            // With nothing armed, Down arms the first item.
            index = -1;
            c = getComponentCount();
            
            for(int i = 0; i < c; i++){
                item = (JMenuItem) getComponent(i);

                if(item.isArmed())
                    index = i;

                item.setArmed(false);
            }

            // Down wraps around: with 3 items and item 2 armed, index becomes 3, which equals c
            // and resets to 0.
            ++index;
            
            if(index == c)
                index = 0;
            
            item = (JMenuItem) getComponent(index);
            item.setArmed(true);
        }
    }
    
    /**
     * Returns the first armed item, or null when Enter is pressed before any item was armed.
     */
    public JMenuItem getSelected(){
        
        int c = getComponentCount();
        
        for(int i=0; i<c; i++){
            JMenuItem item = (JMenuItem) getComponent(i);
            
            if(item.isArmed()){
                return item;
            }
        }
        
        return null;
    }
    
    public void search(String searchContent, Component com, int x, int y){
        this.com = com;
        this.x = x;
        this.y = y;
        this.searchContent = searchContent;
        
        setMenu();
    }
    
    /**
     * Shows the current items again without refiltering them.
     */
    public void showPopup(Component com, int x, int y){
        this.x = x;
        this.y = y;
        this.com = com;
        this.show(com, x, y);
    }
    
}
