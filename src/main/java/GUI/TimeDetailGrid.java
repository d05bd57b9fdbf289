/*
 * Lays out one timesheet entry's time rows as TaskTime components stacked vertically, each tagged
 * with a 1-based index. The constructor sets the layout and appends one fresh row. loadTimeDetails
 * rebuilds the rows from the entry's detail map and then appends a fresh trailing row.
 * deleteTimeDetail closes the gap left by a deleted row by copying values upward.
 */
package GUI;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TimeDetailGrid extends JPanel {
	/**
	 * Index for the next appended row; starts at 1 and rises by one per row added.
	 */
	private int index = 1;
	private TimesheetEntry tsEntry;
	
	public TimeDetailGrid(TimesheetEntry ts) {
		this.tsEntry = ts;
		initComponents();
		addTimeDetailGrid();
	}
	
	/**
	 * Add the timedetails within the grid. 
	 */
	protected void addTimeDetailGrid() {
		TaskTime td = new TaskTime(tsEntry);
		td.setIndex(index);
		td.setSize(290, 25);
		index++;
		this.add(td);
		repaint();
		this.revalidate();
	}
	
	/**
	 * Removes the row with the given index by shifting the following rows up
	 * and dropping the last one.
	 *
	 * @param index the index of the row to remove
	 * @return true if a row was removed
	 */
	protected boolean deleteTimeDetail(int index) {
		boolean flag = false;	
		boolean isDeleted= false;
		TaskTime cp = null;	
		int count = this.getComponentCount();
		for (int i = 0; i < count; i++) {
			Component c = this.getComponent(i);
			if (c instanceof TaskTime) {
				cp = (TaskTime) c;
				if(cp.getIndex() == index){
					flag = true;
				}
				// From the matching row onward, each row takes the values of the row below it,
				// which overwrites the deleted row's data.
				if (flag) {
					int in = i + 1;
					if (in != count) {
						TaskTime tp = (TaskTime) this.getComponent(in);
						String timefrom = tp.getFrom();
						String timeTo = tp.getTo();
						long h = tp.getHour();
						long min = tp.getMin();
						int tsDetailId = tp.getTaskDetailId();
						int localDetailId = tp.getLocalDetailId();
						cp.setIndex(tp.getIndex() - 1);
						cp.setHour(h);
						cp.setMin(min);
						cp.setTimeFormat();
						cp.setTime(timeTo, false);
						cp.setTime(timefrom, true);						
						cp.setProgress(tp.getProgress());
						cp.setTaskDetailId(tsDetailId);
						cp.setLocalDetailId(localDetailId);
					}
				}
			}
		}
		// Example: with rows 1, 2, 3, deleting 2 makes the second row take row 3's values with
		// index 3 - 1 = 2, and then the last component is dropped. A lone row is never removed,
		// and false is returned.
		if (count > 1) {
			isDeleted = true;
			this.remove(count - 1);
		}
		repaint();
		this.revalidate();
		return isDeleted;
	}
	
	/**
	 * load the time-details for each timesheet task from the Timesheet Entry.
	 */
	protected int loadTimeDetails() {
		
		List<TimeDetails> tlist = new ArrayList(tsEntry.detailMap.values());		
		Collections.sort(tlist);
		TimeDetails detail=null;
		if (!tsEntry.detailMap.isEmpty()) {
			index = 1;
			this.removeAll();
			this.revalidate();
			for (Iterator it = tlist.iterator(); it.hasNext();) {
				detail =(TimeDetails) it.next();
				TaskTime row = new TaskTime(tsEntry);
				row.setIndex(index);
				row.setTaskDetailId(detail.timeSheetDetailId);
				row.setLocalDetailId(detail.localDetailId);
				row.setTime(detail.fromTime, true);
				row.setTime(detail.toTime, false);
				row.setProgress(detail.isProgress);
				this.add(row);
				index++;
			}
			this.addTimeDetailGrid();
			this.repaint();
			this.revalidate();
			// Rows are 25 px high: three details leave index at 5 after the trailing row, so 5 *
			// 25 - 25 = 100 for four rows.
			return (index * 25 - 25);
		}
		// An empty map leaves the rows as they are and reports one row's height.
		return 25;
	}		

	/**
	 * Set the grid layout.
	 */
	private void initComponents() {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
}
