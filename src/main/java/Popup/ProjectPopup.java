/*
 * Builds a scrollable popup for choosing a project: a search row, a "Select Project..." header
 * item, then one menu item per project sorted by name, each carrying the caller's menuListener.
 * The search field gets two key listeners, the caller's menuAdapter and the local adapter. On each
 * released key other than an arrow, Enter or Tab, the local adapter rebuilds the items, keeping
 * only projects whose lowercase name contains the lowercase search text. sortedMap, filled in
 * setMenu, is the source for every rebuild, and the invoker, x and y stored by showPopup let the
 * adapter show the resized popup again at the same spot. The refresh icon calls
 * tsEntry.requestProject().
 */
package Popup;

import OutputController.ProjectEntry;

import Timesheet.TimesheetEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ProjectPopup extends JScrollPopupMenu{
    private Font font;
    /**
     * Maps project id to entry as passed in; only sortByValue reads it.
     */
    private HashMap<Integer, ProjectEntry> projectHashMap;
    /**
     * Holds the same entries ordered by name; sortByValue sets it, and the key adapter reads it on
     * every rebuild.
     */
    private Map<Integer,ProjectEntry> sortedMap;
    private JTextField search;
    private JPanel searchPanel;
    private JPanel pnlSearch;
    private JPanel pnlNoResult;
    private JLabel searchIcon;
    private JLabel refreshIcon;
    private JLabel noResult;
    /**
     * Invoker and position from the last showPopup; the adapter passes them back to show after
     * rebuilding, and they stay unset until showPopup runs.
     */
    private Component invoker;
    private int x;
    private int y;
    private ActionListener menuListener;
    /**
     * Used only by the refresh icon, which calls its requestProject.
     */
    private TimesheetEntry tsEntry;
    
    public ProjectPopup(HashMap<Integer,ProjectEntry> projectHashMap,
            char initialChar, ActionListener menuListener, KeyAdapter menuAdapter,
            TimesheetEntry tsEntry){

        super(false);  
        this.tsEntry = tsEntry;
        this.projectHashMap = projectHashMap;
        this.menuListener = menuListener;
        font = new Font("SansSerif", Font.PLAIN, 13);
        
        search = new JTextField();
        search.addKeyListener(menuAdapter);     
        setMenu();
        
        // A space means no starting character; any other character is placed in the search field,
        // and placing the text does not by itself run the key adapter's filter.
        if (initialChar != ' '){
            search.setText(String.valueOf(initialChar));
            search.requestFocus();
        }
    }
    
    /**
     * Copies the map's entries into a list, sorts them by ProjectEntry.name with String.compareTo,
     * which is case-sensitive, and stores them in a new LinkedHashMap that keeps that order. For
     * the names "beta", "alpha" and "Alpha" the order becomes "Alpha", "alpha", "beta"; equal
     * names keep the map's iteration order because the sort is stable.
     */
    private void sortByValue(Map unsortMap){
        List list = new LinkedList(unsortMap.entrySet());
        
        Collections.sort(list, new Comparator(){
            public int compare(Object o1, Object o2) {
                Map.Entry entry1 = (Map.Entry) o1;
                Map.Entry entry2 = (Map.Entry) o2;
                
                return ((ProjectEntry) entry1.getValue()).name.
                    compareTo(((ProjectEntry) entry2.getValue()).name);
            }
        });
        sortedMap = new LinkedHashMap();
        Iterator it = list.iterator();
        
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put((Integer) entry.getKey(), (ProjectEntry) entry.getValue());
        }
    }

    /**
     * Fills the popup and sizes it at 23 pixels per row (the search row, the header and each
     * project) plus 10; with 3 projects that is 23 + 23 + 69 + 10 = 125.
     */
    private void setMenu(){
        int height = 0;
        
        pnlSearch = new JPanel();
        pnlSearch.setBackground(new Color(248,248,248));
        pnlSearch.setLayout(new FlowLayout(FlowLayout.LEFT,2,3));
        searchIcon = new JLabel( new ImageIcon(getClass().getResource("/Image/search.png")));
        searchIcon.setBackground(new Color(248,248,248));
        refreshIcon = new JLabel( new ImageIcon(getClass().getResource("/Image/refresh.png")));
        refreshIcon.setBackground(new Color(248,248,248));
        searchPanel = new JPanel();
        searchPanel.setBorder(new RoundedCornerBorder(
                false,new Color(245,245,245),Color.lightGray));
        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        searchPanel.setComponentOrientation(
                ComponentOrientation.LEFT_TO_RIGHT);
        search.setBorder(null);
        search.setFont(new Font("SansSerif", 0, 13));
        search.setBackground(new Color(248,248,248));
        searchIcon.setPreferredSize(new Dimension(16,14));
        refreshIcon.setPreferredSize(new Dimension(16,14));
        searchPanel.add(search);
        searchPanel.add(searchIcon);
        pnlSearch.add(searchPanel);
        pnlSearch.add(refreshIcon);
        
        // no result
        pnlNoResult = new JPanel(new BorderLayout());
        // The adapter uses this name to find and remove the panel among the popup's children; the
        // panel is added only when a search finds nothing.
        pnlNoResult.setName("noResult");
        noResult = new JLabel();
        noResult.setFont(new Font("SansSerif", 0, 13));
        noResult.setHorizontalAlignment(SwingConstants.LEFT);
        pnlNoResult.add(noResult);
        pnlNoResult.setBackground(Color.white);
        
        add(pnlSearch);
        setBackground(new Color(248,248,248));
        height += 23;
        // The header item gets menuListener like the project items but has no component name.
        JMenuItem projectMenu = new JMenuItem("Select Project...");
        projectMenu.setMargin(new Insets(0,-25,0,0));
        projectMenu.setBackground(new Color(248,248,248));
        projectMenu.setOpaque(true);
        projectMenu.setForeground(new Color(85,85,85));
        projectMenu.setFont(font);
        add(projectMenu);
        projectMenu.addActionListener(menuListener);
        height += 23;
        
        sortByValue(projectHashMap);
        int count = 0;
        Iterator it = sortedMap.entrySet().iterator();
        
        while (it.hasNext()){
            Map.Entry entry = (Map.Entry) it.next();
            int projectId = (int) entry.getKey();
            ProjectEntry pjEntry = (ProjectEntry) entry.getValue();
            String projectName = pjEntry.name;
            
            JMenuItem projectItem = new JMenuItem(projectName);
            projectItem.setMargin(new Insets(0,-25,0,0));
            projectItem.setBackground(new Color(248,248,248));
            projectItem.setOpaque(true);
            projectItem.setForeground(new Color(85,85,85));
            // The project id travels as the item's name, so project 42 gives the name "42".
            projectItem.setName(String.valueOf(projectId));
            projectItem.setFont(font);
            add(projectItem);
            projectItem.addActionListener(menuListener);
            height += 23;
            count++;
        }
        
        // With more than 8 projects, the search field narrows from 200 to 185 pixels.
        if (count <= 8){
            search.setPreferredSize(new Dimension(200,20));
            
        }else{
            search.setPreferredSize(new Dimension(185,20));
        }
        
        setPopupSize(260,height + 10);
        // With focus traversal keys disabled, Tab reaches the key listeners as a key event instead
        // of moving focus away.
        search.setFocusTraversalKeysEnabled(false);
        search.addKeyListener(adapter);
        
        refreshIcon.addMouseListener(new MouseAdapter (){
            @Override
            public void mousePressed(MouseEvent me){
                // On a left-button press the icon switches to the animated rotate image and
                // tsEntry is asked for projects.
                if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
                    
                    refreshIcon.setIcon(new ImageIcon(
                        getClass().getResource("/Image/rotate.gif")));
                    
                    tsEntry.requestProject();
                }
            }

            @Override
            public void mouseReleased(MouseEvent me){ }
            
            @Override
            public void mouseEntered(MouseEvent me){
                refreshIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            
            @Override
            public void mouseExited(MouseEvent me){
                refreshIcon.setCursor(Cursor.getDefaultCursor());
            }
        });
    }
    
    protected void setSearchFocus(){
        search.requestFocus();
    }

    /**
     * Stores the invoker and position for the adapter's later re-show, then shows the popup and
     * moves focus to the search field so typing filters at once.
     */
    public void showPopup(Component invoker, int x, int y){
        this.x = x;
        this.y = y;
        this.invoker = invoker;
        show(invoker,x,y);
        search.requestFocus();
    }
    
    /**
     * Runs on key release in the search field: Enter, Tab, Up and Down act on the armed item, and
     * every other key except Left and Right rebuilds the list from sortedMap using the current
     * text. Left and Right enter the first branch but only reach the repaint at the end.
     */
    KeyAdapter adapter = new KeyAdapter() {
        @Override
        public void keyReleased (KeyEvent ke) {
            int code = ke.getKeyCode();
            
            if(code == KeyEvent.VK_LEFT||
               code == KeyEvent.VK_UP||
               code == KeyEvent.VK_RIGHT||
               code == KeyEvent.VK_DOWN ||
               code == KeyEvent.VK_ENTER||
               code == KeyEvent.VK_TAB){
                
                // Enter or Tab hides the popup when any JMenuItem is armed; with none armed, the
                // popup stays open.
                if (code == KeyEvent.VK_ENTER ||
                    code == KeyEvent.VK_TAB){
                
                    int c = getComponentCount();
                    
                    for(int i = 0;i<c;i++) {
                        Component component = getComponent(i);
                        
                        if(component instanceof JMenuItem){
                            JMenuItem item = (JMenuItem) component;
                            
                            if(item.isArmed()){
                                
                                setVisible(false);
                            } 
                        }
                    }
                    
                }else if (code == KeyEvent.VK_DOWN ||
                        code == KeyEvent.VK_UP){
                    
                    // The scroll offset is 13 for each JMenuItem before the armed one, the header
                    // included when present; if the third item is armed, pos is 26, and with none
                    // armed it is 13 times the item count.
                    int pos = 0;
                    int c = getComponentCount();
                    
                    for(int i = 0;i<c;i++) {
                        Component component = getComponent(i);
                        
                        if(component instanceof JMenuItem){
                            JMenuItem item = (JMenuItem) component;
                            
                            if(item.isArmed()){
                                break;
                            }else{
                                pos += 13;
                            }
                        }
                    }
                    
                    setScrollValue(pos);
                }
                
            }else{
                String searchText = search.getText().
                        toLowerCase();
                
                if(searchText.trim().equals("")){
                    // Removes from the end down to index 1, so the earlier indexes stay valid
                    // during removal; index 0, the search row, stays in place.
                    for(int i =
                        ProjectPopup.this.getComponentCount()-1;
                        i>=1;i--){
                        
                        remove(i);
                    }
                    
                    add(pnlSearch);
                    JMenuItem projectMenu =
                        new JMenuItem("Select Project...");
                    
                    projectMenu.setMargin(new Insets(0,-25,0,0));
                    projectMenu.setBackground(
                        new Color(248,248,248));
                    projectMenu.setOpaque(true);
                    projectMenu.setForeground(new Color(85,85,85));
                    projectMenu.setFont(font);
                    add(projectMenu);
                    projectMenu.addActionListener(menuListener);
                    
                    // The height starts at 60 and adds 23 per project, so 3 projects give 129.
                    int h = 60;
                    Iterator it =
                        sortedMap.entrySet().iterator();
                    
                    while(it.hasNext()){
                        Map.Entry entry =
                            (Map.Entry) it.next();
                        
                        int projectId = (int) entry.getKey();
                        
                        ProjectEntry pjEntry =
                            (ProjectEntry) entry.getValue();
                        
                        String projectName = pjEntry.name;
                        
                        JMenuItem item1 =
                            new JMenuItem(projectName);
                        
                        item1.setMargin(new Insets(0,-25,0,0));
                        item1.setBackground(new Color(248,248,
                            248));
                        item1.setOpaque(true);
                        item1.setForeground(new Color(85,85,85));
                        item1.setName(String.valueOf(projectId));
                        item1.setFont(font);
                        add(item1);
                        item1.addActionListener(menuListener);
                        h += 23;
                    }
                    
                    setPopupSize(260,h);
                    // Showing the popup again at the stored place applies the new size, and focus
                    // returns to the field so typing can continue.
                    show(invoker,x,y);
                    
                    search.requestFocus();
                    
                }else{
                    // Removes every menu item, the header included, and any earlier no-result
                    // panel, leaving only the search row at index 0.
                    for(int i =
                        getComponentCount() - 1; i >= 1;i--){
                        
                        Component c = getComponent(i);
                        
                        if(c instanceof JMenuItem){
                            remove(i);
                            
                        }else if(c instanceof JPanel){
                            JPanel p = (JPanel) c;
                            String name = p.getName();
                            
                            if(name != null &&
                               p.getName().equals("noResult")){
                                
                                remove(i);
                            }
                        }
                    }
                    
                    // The filtered height starts at 40 with no header row and adds 23 per match;
                    // matching is a case-insensitive substring test.
                    int h = 40;
                    boolean flag = true;
                    boolean avail = false;
                    Iterator it =
                        sortedMap.entrySet().iterator();
                    
                    while(it.hasNext()){
                        Map.Entry entry =
                            (Map.Entry) it.next();
                        
                        int projectId = (int) entry.getKey();
                        
                        ProjectEntry pjEntry =
                            (ProjectEntry) entry.getValue();
                        
                        String projectName = pjEntry.name;
                        String temp = projectName.toLowerCase();
                        
                        // With the projects Alpha, Alphabet and Beta, the text "ALP" becomes "alp"
                        // and matches Alpha and Alphabet, giving h = 86 with Alpha armed.
                        if(temp.contains(searchText)){
                            avail = true;
                            
                            JMenuItem item =
                                new JMenuItem(projectName);
                            
                            item.setMargin(new Insets(0,-25,0,
                                0));
                            item.setName(String.valueOf(
                                projectId));
                            
                            // the first match is pre-armed
                            if(flag){
                                flag = false;
                                
                                item.setArmed(true);
                            }
                            
                            item.setBackground(new Color(248,
                                248,248));
                            item.setOpaque(true);
                            item.setForeground(new Color(85,
                                85,85));
                            item.setFont(font);
                            add(item);
                            item.addActionListener(menuListener);
                            h += 23;
                        }
                    }
                    
                    // When nothing matches, the no-result panel is added, quoting the lowercased
                    // text, along with 25 pixels, so h = 65.
                    if(!avail){
                        noResult.setText(
                            "No results match \"" +
                            searchText + "\"");
                        
                        add(pnlNoResult);
                        h += 25;
                    }
                    
                    // Showing the popup again at the stored invoker and position applies the
                    // filtered size.
                    setPopupSize(new Dimension(260,h));
                    show(invoker,x,y);

                    search.requestFocus();
                }
            }
            
            // Runs after every branch, Left and Right included, so the popup lays out and redraws
            // its changed children.
            repaint();
            revalidate();
        }
    };
}
