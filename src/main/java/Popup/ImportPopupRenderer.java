package Popup;

import Timesheet.TimesheetEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Draws an ImportPopup row: a check box, checked while selectionModel holds the row's index, then
 * the entry's activity, project and task type through the list's own renderer. The check box keeps
 * the width of a plain JCheckBox, which is ImportPopup's click hotspot.
 */
public class ImportPopupRenderer extends JPanel implements ListCellRenderer{

    private final ListCellRenderer renderer;
    private final ListSelectionModel selectionModel;
    private final JCheckBox checkBox = new JCheckBox();

    public ImportPopupRenderer(ListCellRenderer renderer, ListSelectionModel selectionModel){
        super(new BorderLayout());
        this.renderer = renderer;
        this.selectionModel = selectionModel;
        setBackground(Color.white);
        checkBox.setOpaque(false);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus){
        TimesheetEntry tsEntry = (TimesheetEntry) value;
        String text = tsEntry.activityName + "  " + tsEntry.projectName + "  " + tsEntry.taskType;
        removeAll();
        checkBox.setSelected(selectionModel.isSelectedIndex(index));
        add(checkBox, BorderLayout.WEST);
        add(renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus), BorderLayout.CENTER);
        return this;
    }
}
