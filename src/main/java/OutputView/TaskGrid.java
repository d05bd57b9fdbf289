/*
 * Shows a vertically scrolling column of ItemPanels, one 60-pixel row each, inside a left-aligned
 * FlowLayout panel. The inner panel's preferred height is kept at rows times HEIGHT so the scroll
 * pane knows how far to scroll. reload rebuilds the column from timesheet entries, reloadMyTasks
 * reconciles it with a map of task entries, and both place new rows through addGrid, which keeps
 * newer entries above older ones. editGrid moves a row to the top, deleteGrid drops it, and
 * componentResize applies a new width to every row.
 */
package OutputView;

import Task.TaskComponent;
import Task.TaskEntry;

import Timesheet.TimesheetEntry;
import Timesheet.TimesheetPnl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class TaskGrid extends JScrollPane
{
    private JPanel pnlGrid;
    /**
     * Matches the 420-pixel width OutputTime gives the window at start; componentResize replaces
     * it.
     */
    private int formWidth = 420;
    /**
     * Fixed row height; preferred height is rows times 60, so three rows give 180.
     */
    private final short HEIGHT = 60;
    
    TaskGrid()
    {
        pnlGrid = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnlGrid.setBackground(Color.white);
        setBorder(null);
        setViewportView(pnlGrid);
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        getVerticalScrollBar().setUnitIncrement(16);
    }
    
    protected void reload(HashMap<Integer, TimesheetEntry> taskMap)
    {
        // HashMap gives no useful order here; addGrid's sort decides where each row lands.
        pnlGrid.removeAll();
        Iterator it = taskMap.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            TimesheetEntry tsEntry = (TimesheetEntry) entry.getValue();
            ItemPanel ip = new TimesheetPnl(tsEntry);
            addGrid(ip);
        }
    }
    
    protected void reloadMyTasks(HashMap<Integer, TaskEntry> taskMap)
    {
        // Working on a clone lets matched keys be removed without changing the caller's map.
        HashMap<Integer, TaskEntry> tempMap = (HashMap) taskMap.clone();
        int count = pnlGrid.getComponentCount();
        // Walking from the last index down means a removal never shifts a panel not yet visited.
        for (int i = count - 1; i >= 0; i--)
        {
            Component component = pnlGrid.getComponent(i);
            if (component instanceof ItemPanel)
            {
                ItemPanel item = (ItemPanel) component;
                int taskId = item.tsEntry.projectTaskId;
                // A matching panel is kept and given the new entries, reattaching its listener if
                // the new timesheet entry has none; panels whose task id is gone are removed.
                if (tempMap.containsKey(taskId))
                {
                    TaskEntry tEntry = tempMap.get(taskId);
                    item.tsEntry = tEntry.tsEntry;
                    item.checkTimesheetListener();
                    if(item instanceof TaskComponent)
                    {
                        TaskComponent comp = (TaskComponent) item;
                        comp.tEntry = tEntry;
                        comp.pnlGrid.tEntry = tEntry;
                        item.tsEntry.reload();
                        tempMap.remove(taskId);
                    }
                }
                else
                {
                    pnlGrid.remove(component);
                    this.pnlGrid.repaint();
                    this.pnlGrid.revalidate();
                }
            }
        }
        // Any keys left have no panel yet and get new TaskComponents.
        if (!tempMap.isEmpty())
        {
            Iterator it = tempMap.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                TaskEntry tEntry = (TaskEntry) entry.getValue();
                ItemPanel ip = new TaskComponent(tEntry);
                addGrid(ip);
            }
        }
        
    }
    
    protected void addGrid(ItemPanel ip)
    {
        ip.resizeGrid(formWidth);
        int count = pnlGrid.getComponentCount();
        // The first row needs no ordering and sets the height to a single row.
        if(count == 0)
        {
            this.pnlGrid.add(ip);
            this.pnlGrid.setPreferredSize(new Dimension(formWidth, HEIGHT));
        }
        else
        {
            // The new panel is appended at the end, then its final index is found and applied with
            // setComponentZOrder, which also sets its place in the FlowLayout.
            long lastUpdate1 = ip.tsEntry.lastupdateddate;
            int index = count;    
            this.pnlGrid.add(ip);
            this.pnlGrid.setPreferredSize(new Dimension(formWidth, (count + 1) * HEIGHT));
            // A zero server date means the entry has only its client time, so the client timestamp
            // and local id are compared instead of the server date and server id.
            if(lastUpdate1 == 0)
            {
                long localUpdate1 = ip.tsEntry.clientLastUpdated;
                // Going from the bottom up, every older row, or equal row with a smaller id,
                // lowers index, so it ends at the topmost such row. For times [30, 20, 10] and a
                // new 25, index goes 2, then 1, and the row lands between 30 and 20.
                for(int i = count -1 ; i >=0 ; i--)
                {
                    Component component1 = pnlGrid.getComponent(i);
                    if (component1 instanceof ItemPanel)
                    {
                        ItemPanel item = (ItemPanel) component1;
                        long localUpdate2 = item.tsEntry.clientLastUpdated;
                        if (localUpdate2 < localUpdate1)
                        {
                            index = i;
                        }
                        else if (localUpdate2 == localUpdate1
                                && item.tsEntry.localTimesheetId < ip.tsEntry.localTimesheetId)
                        {
                            index = i;
                        }
                    }
                }
            }
            else
            {
                for(int i = count -1 ; i >=0 ; i--)
                {
                    Component component1 = pnlGrid.getComponent(i);
                    
                    if (component1 instanceof ItemPanel)
                    {
                        ItemPanel item = (ItemPanel) component1;
                        long lastUpdate2 = item.tsEntry.lastupdateddate;

                        if (lastUpdate2 < lastUpdate1)
                        {
                            index = i;
                        }
                        else if (lastUpdate2 == lastUpdate1
                                && item.tsEntry.timeSheetId < ip.tsEntry.timeSheetId)
                        {
                            index = i;
                        }
                    }
                }
            }
            
            // If no row is older, index stays count and the panel stays last.
            this.pnlGrid.setComponentZOrder(ip, index);
            this.pnlGrid.repaint();
            this.pnlGrid.revalidate();
        }
    }
    
    protected void editGrid(int localTimesheetId)
    {
        int count = this.pnlGrid.getComponentCount();
        for(int i = 0; i < count; i++)
        {
            Component component = this.pnlGrid.getComponent(i);
            if (component instanceof ItemPanel)
            {
                ItemPanel item = (ItemPanel) component;
                if(item.tsEntry.localTimesheetId == localTimesheetId)
                {
                    // Index 0 puts the edited row first; only the first match is moved.
                    pnlGrid.setComponentZOrder(item, 0);
                    this.pnlGrid.repaint();
                    this.pnlGrid.revalidate();
                    return;
                }
            }
        }
    }
    
    protected void deleteGrid(int localTimesheetId)
    {
        int count = this.pnlGrid.getComponentCount();
        for(int i = 0; i < count; i++)
        {
            Component component = this.pnlGrid.getComponent(i);
            if (component instanceof ItemPanel)
            {
                ItemPanel item = (ItemPanel) component;
                if(item.tsEntry.localTimesheetId == localTimesheetId)
                {
                    this.pnlGrid.remove(component);
                    // count still includes the removed row, so three rows give a height of 2 times
                    // 60, which is 120.
                    this.pnlGrid.setPreferredSize(new Dimension(formWidth, (count - 1) * HEIGHT));
                    this.pnlGrid.repaint();
                    this.pnlGrid.revalidate();
                    return;
                }
            }
        }
    }
    
    protected void removeAllElement()
    {
        this.pnlGrid.removeAll();
        // An empty grid still keeps one row's height.
        this.pnlGrid.setPreferredSize(new Dimension(formWidth, HEIGHT));
        this.pnlGrid.revalidate();
        this.pnlGrid.repaint();
    }
    
    protected void componentResize(int formWidth)
    {
        this.formWidth = formWidth;
        int c = this.pnlGrid.getComponentCount();
        for (int i = 0; i < c; i++)
        {
            Component component = this.pnlGrid.getComponent(i);
            if (component instanceof ItemPanel)
            {
                ItemPanel item = (ItemPanel) component;
                item.resizeGrid(formWidth);
            }
        }
        this.pnlGrid.setPreferredSize(new Dimension(formWidth, (c * HEIGHT)));
    }
}
