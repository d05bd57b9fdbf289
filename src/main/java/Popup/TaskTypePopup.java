/*
 * Builds a task-type chooser popup: a search field row, a "Select Task Type..." entry, and one
 * menu item per task type in sorted order. Each item's name is set to the type id, and each item
 * is wired to the shared action listener. setMenu calls addType to build the fixed rows, then
 * records the types in menuItems; menu items only appear once sort runs, and showPopup then
 * displays the popup and focuses the field. Afterwards, each key released in the search field
 * rebuilds the items from menuItems, filtered by a case-insensitive substring match. Enter or Tab
 * clicks the armed item, and Up or Down sets the scroll position.
 */
package Popup;

import OutputController.TaskType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TaskTypePopup extends JScrollPopupMenu{
    
    /**
     * y accumulates the initial popup height (30 for the search row, 25 for the select entry, 25
     * per item sort adds). count counts the items sort added. xpos and ypos hold the last anchor
     * position.
     */
    private int y = 0, count = 0, xpos = 0, ypos = 0;
    private Font font;
    private JTextField search;
    private JPanel searchPanel, pnlSearch, pnlNoResult;
    private JLabel searchIcon, noResult;
    /**
     * The model list; the visible items are recreated from it on each filter pass, never edited in
     * place.
     */
    private List<TaskType> menuItems;
    private Component com;
    private ActionListener taskTypeListener;
    
    public TaskTypePopup(ActionListener taskTypeListener){
        super(false);
        this.taskTypeListener = taskTypeListener;
        font = new Font("SansSerif", Font.PLAIN, 13);
        menuItems = new ArrayList<TaskType>();
    }
    
    KeyAdapter adapter = new KeyAdapter() {

        @Override
        public void keyReleased(KeyEvent ke) {
            int code = ke.getKeyCode();

                // Any key other than arrows, Enter and Tab refilters the list from the field's
                // current text.
                if(code != KeyEvent.VK_LEFT && code != KeyEvent.VK_UP && code != KeyEvent.VK_RIGHT && code != KeyEvent.VK_DOWN && code != KeyEvent.VK_ENTER && code != KeyEvent.VK_TAB){

                    String searchText = search.getText().toLowerCase();                                                                         

                    // Blank or whitespace-only text restores the full unfiltered list.
                    if(searchText.trim().equals("")){

                        // Every component after the first is removed, and the search row and the
                        // select entry are appended again below.
                        for(int i = getComponentCount() - 1; i >= 1; i --){
                            remove(i);
                        }
                        add(pnlSearch);
                        
                        JMenuItem typeMenu = new JMenuItem("Select Task Type...", null);
                        typeMenu.setMargin(new Insets(0, -25, 0, 0));
                        typeMenu.setBackground(new Color(248, 248, 248));
                        typeMenu.setOpaque(true);
                        typeMenu.setForeground(new Color(85, 85, 85));
                        typeMenu.setFont(font);
                        add(typeMenu);
                        typeMenu.addActionListener(taskTypeListener);

                        // The height is 60 plus 23 per type; for example, 4 types give 60 + 92 =
                        // 152.
                        int h = 60;
                        
                        Collections.sort(menuItems);
                        
                        Iterator it = menuItems.iterator();
                        while(it.hasNext()){
                            TaskType tType = (TaskType) it.next();
                            JMenuItem item1 = new JMenuItem(tType.name);
                            item1.setMargin(new Insets(0, -25, 0, 0));
                            item1.setBackground(new Color(248, 248, 248));
                            item1.setOpaque(true);
                            item1.setForeground(new Color(85, 85, 85));
                            item1.setName(String.valueOf(tType.id));
                            item1.setFont(font);
                            add(item1);
                            item1.addActionListener(taskTypeListener);
                            h += 23;
                        }

                        setPopupSize(260, h);
                        show(com, xpos, ypos);
                        search.requestFocus();
                    }
                    else{

                        // Menu items and the no-result row are removed. Other panels, including
                        // the search row, stay in place, and the "Select Task Type..." item goes
                        // away while filtering.
                        for(int i = getComponentCount() - 1; i >= 1; i --){
                            Component c = getComponent(i);

                            if(c instanceof JMenuItem || c == pnlNoResult)
                                remove(i);
                        }

                        // The height is 40 plus 23 per match, plus 25 when the no-result row is
                        // shown. Two matches give 86; no match gives 65.
                        int h = 40;
                        boolean flag = true;
                        boolean avail = false;
                          
                        Collections.sort(menuItems);
                        
                        Iterator it = menuItems.iterator();
                        while(it.hasNext()){
                            TaskType tType = (TaskType) it.next();
                            String taskType = tType.name;
                            String temp = taskType.toLowerCase();
                            if(temp.contains(searchText)){
                            
                                avail = true;
                                
                                JMenuItem item = new JMenuItem(taskType);
                                item.setMargin(new Insets(0, -25, 0, 0));
                                item.setName(String.valueOf(tType.id));

                                // The first match is armed, so Enter or Tab picks it without any
                                // arrow key press.
                                if(flag){
                                    flag = false;
                                    item.setArmed(true);
                                    search.requestFocus();
                                }

                                item.setBackground(new Color(248, 248, 248));
                                item.setOpaque(true);
                                item.setForeground(new Color(85, 85, 85));
                                item.setFont(font);
                                add(item);
                                item.addActionListener(taskTypeListener);
                                h += 23;
                            }
                        }
                        
                        if(!avail){
                            noResult.setText("No results match \"" + searchText + "\"");
                            add(pnlNoResult);
                            h += 25;
                        }
                        
                        setPopupSize(260, h);
                        show(com, xpos, ypos);
                        search.requestFocus();
                    }                                
                }
                else{
                    // Tab arrives here because addType disabled focus traversal keys on the field.
                    // The popup is hidden before doClick(0) fires taskTypeListener at once.
                    if(code == KeyEvent.VK_ENTER || code == KeyEvent.VK_TAB){

                        int c = getComponentCount();
                        for(int i=0; i<c; i++){
                            Component component = getComponent(i);
                            
                            if(component instanceof JMenuItem){
                                JMenuItem item = (JMenuItem) component;

                                if(item.isArmed()){
                                    setVisible(false);
                                    item.doClick(0);
                                }
                            }
                        }
                    }
                    else if(code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP){

                        // This does not change which item is armed. It adds 13 for each menu item
                        // before the armed one and scrolls there: an armed third item gives 26,
                        // and with none armed pos ends at 13 times the item count.
                        int pos = 0; 

                        int c = getComponentCount();

                        for(int i=0; i<c; i++){

                            Component component = getComponent(i);
                            
                            if(component instanceof JMenuItem){
                                JMenuItem item = (JMenuItem) component;
                                
                                if(item.isArmed()){
                                    search.requestFocus();
                                    break;
                                }else
                                    pos += 13;
                            }
                        }

                        setScrollValue(pos);
                    }
                }
                
                // Components may have been added or removed, so the popup is repainted and relaid
                // out after every key release.
                repaint();
                revalidate();
        }
    };
    
    /**
     * Each stored TaskType object gets its id overwritten with its map key, and ids absent from
     * the map are skipped. No menu item is built here; that happens in sort.
     */
    public void setMenu(ArrayList<Integer> taskTypeIds, HashMap<Integer, TaskType> taskTypeMap){
        
        addType();

        for(int ttid : taskTypeIds){
            
            if(!taskTypeMap.containsKey(ttid))
                continue;
            
            TaskType tType = taskTypeMap.get(ttid);
            tType.id = ttid;

            addItem(tType);
        }
    }
    
    /**
     * A space is ignored. setText fires no key event, so the list is not filtered until the next
     * key is released in the field.
     */
    public void setSearch(char c){
        if(c != ' '){
            search.setText(String.valueOf(c));
            search.requestFocus();
        }
    }
    
    public void showPopup(Component com, int x, int y){
        this.xpos = x;
        this.ypos = y;
        this.com = com;
        // search is null only when addType never ran, and then a bare popup 260 by 30 is shown.
        // Otherwise the field is 220 wide for at most 8 sorted items and 205 wide beyond that.
        if(search != null){
            if(count <= 8)
                search.setPreferredSize(new Dimension(220, 20));
            else
                search.setPreferredSize(new Dimension(205, 20));

            show(com, x, y);
            search.requestFocus();
        }
        else{
            setPopupSize(260, 30);
            this.show(com, x, y);
        }
    }
    
    /**
     * pnlNoResult is created here but not added; the key listener adds it only when a filter has
     * no match.
     */
    public void addType(){
        
        pnlSearch = new JPanel();
        pnlSearch.setBackground(new Color(248, 248, 248));
        pnlSearch.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 3));

        searchIcon = new JLabel(new ImageIcon(getClass().getResource("/Image/search.png")));
        searchIcon.setBackground(new Color(248, 248, 248));

        searchPanel = new JPanel();
        searchPanel.setBorder(new RoundedCornerBorder(false, new Color(245, 245, 245), Color.lightGray));
        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // TASK TYPE SEARCH TEXT FIELD
        search = new JTextField();
        search.setBorder(null);
        search.setFont(new Font("SansSerif", Font.PLAIN, 13));
        search.setBackground(new Color(248, 248, 248));
        search.setPreferredSize(new Dimension(205, 20));
        // This disables focus traversal keys on the field, so Tab reaches the key listener instead
        // of moving focus.
        search.setFocusTraversalKeysEnabled(false);

        searchPanel.add(search);
        searchPanel.add(searchIcon);

        pnlSearch.add(searchPanel);

        pnlNoResult = new JPanel(new BorderLayout());
        noResult = new JLabel();
        noResult.setFont(new Font("SansSerif", Font.PLAIN, 13));
        noResult.setHorizontalAlignment(JLabel.LEFT);
        pnlNoResult.add(noResult);
        pnlNoResult.setBackground(Color.white);

        add(pnlSearch);
        setBackground(new Color(248, 248, 248));
        y += 30;

        JMenuItem typeMenu = new JMenuItem("Select Task Type...");
        typeMenu.setMargin(new Insets(0, -25, 0, 0));
        typeMenu.setBackground(new Color(248, 248, 248));
        typeMenu.setOpaque(true);
        typeMenu.setForeground(new Color(85, 85, 85));
        typeMenu.setFont(font);
        add(typeMenu);
        typeMenu.addActionListener(taskTypeListener);
        // After this y is 55, the base height that sort adds to.
        y += 25;
        
        // ADD KEY LISTENER TO THE SEARCH TEXT FIELD
        search.addKeyListener(adapter);
    }
        
    /**
     * This only records the type; it becomes visible after sort or a key release in the field.
     */
    public void addItem(TaskType tType){
        menuItems.add(tType);
    }
    
    /**
     * Each item adds 25 to y here, unlike the 23 used when the listener rebuilds. For example, 3
     * types after addType give a height of 55 + 75 = 130.
     */
    public void sort(){
        Collections.sort(menuItems);
        
        Iterator it = menuItems.iterator();
        while(it.hasNext()){
            TaskType tType = (TaskType) it.next();
            JMenuItem item = new JMenuItem(tType.name);
            item.setMargin(new Insets(0, -25, 0, 0));
            item.setBackground(new Color(248, 248, 248));
            item.setOpaque(true);
            item.setForeground(new Color(85, 85, 85));
            item.setName(String.valueOf(tType.id));
            item.setFont(font);
            add(item);
            item.addActionListener(taskTypeListener);
            y += 25;
            count++;
        }
        
        setPopupSize(260, y);
    }
}
