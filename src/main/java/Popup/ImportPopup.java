/*
 * Shows an undecorated, modeless dialog listing the timesheet entries loaded for one date, so the
 * user can tick some and copy them as new tasks. The constructor picks the date (the last modified
 * task's entryDate, or the day before otInstance.getNow()), loads and sorts those entries, and
 * fills the list. Ticks live in selectionModel, apart from the list's own selection. Mouse clicks
 * in the checkbox column, actionPerformed and Select All change them, and each change repaints the
 * affected rows. Clicking Import closes the popup through otInstance and then adds every ticked
 * entry; losing window focus also closes it.
 */
package Popup;

import OutputController.ProcessInterface;

import OutputView.OutputTime;

import Timesheet.TimesheetEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportPopup extends JDialog
        implements ListSelectionListener, ActionListener, MouseListener {

    private ProcessInterface otInstance;
    /**
     * Holds the tick state of the rows by list index, kept apart from lstTask's own selection; the
     * renderer and the import both read it.
     */
    private ListSelectionModel selectionModel;

    /**
     * Width of a default checkbox, fixed at construction; mouseClicked treats a click as a tick
     * only if it lands within this many pixels of the row's left edge.
     */
    int hotspot = new JCheckBox().getPreferredSize().width;

    private ListCellRenderer listCellRenderer;
    /**
     * Raw model holding TimesheetEntry objects even though lstTask is typed JList<String>.
     */
    private DefaultListModel listModel;
    
    private JCheckBox chkSelectAll;
    private JScrollPane jScrollPane1;
    private JLabel lblImport;
    private JList<String> lstTask;
    private JPanel pnlCenter;
    private JPanel pnlImport;
    private JPanel pnlNorth;
    private JPanel pnlSelect;
    private JSeparator sprNorth;
    
    public ImportPopup(ProcessInterface otInstance){
        // Modeless dialog owned by OutputTime.mForm, so the main form stays usable while it is
        // open.
        super(OutputTime.mForm,false); 
        
        this.otInstance = otInstance;
        selectionModel = new DefaultListSelectionModel();
        
        // Must come before initComponents: its pack() makes the dialog displayable, and Swing
        // rejects setUndecorated on a displayable dialog.
        setUndecorated(true);
        initComponents();
        
        TimesheetEntry ts = otInstance.getLastModifiedTask(true);
        // Cloned so that stepping back one day below does not move the Calendar held by
        // otInstance.
        Calendar now = (Calendar) otInstance.getNow().clone();
        
        String cDate = "";
        
        // When a last modified task exists, its entryDate string fixes the date to load.
        if (ts != null){    
            cDate = ts.entryDate;
            
        }else{
            // With no last modified task, the clone moves back one day and is formatted as
            // yyyy-MM-dd.
            now.add(Calendar.DATE, -1);
                
            cDate = new SimpleDateFormat(
                "yyyy-MM-dd").format(now.getTime());
        }
        
        List<TimesheetEntry> tsList = otInstance.loadTasksFromDB(cDate,false);
        // Orders the loaded entries in place by TimesheetEntry's natural ordering before they
        // enter the model.
        Collections.sort(tsList);
        
        listModel = new DefaultListModel();
        
        for(TimesheetEntry tsEntry: tsList){
            listModel.addElement(tsEntry);
        }
        
        lstTask.setModel(listModel);
        
        // Highlights the first row in the list's own selection only; that row is not ticked, so
        // importing without ticking adds nothing.
        if (!tsList.isEmpty()){
            lstTask.setSelectedIndex(0);
        }
        
        // The renderer is given the list's original renderer and selectionModel, because ticks are
        // not part of the list's own selection.
        listCellRenderer = new ImportPopupRenderer(lstTask.getCellRenderer(),selectionModel);
        lstTask.setCellRenderer(listCellRenderer);
        // With a fixed 30-pixel row height, the list does not ask the renderer for each row's
        // height.
        lstTask.setFixedCellHeight(30);
        lstTask.addMouseListener(this);
        
        // Registered after the model is filled, so every later tick change, Select All included,
        // repaints the affected rows through valueChanged.
        selectionModel.addListSelectionListener(this);
        
        // With no window decoration, this grey line is the dialog's only outline.
        getRootPane().setBorder(BorderFactory.createLineBorder(Color.gray));
    }
    
    /**
     * Flips the tick on one row; a negative index, such as -1 from getSelectedIndex with nothing
     * selected, is ignored.
     */
    private void toggleSelection (int index){
        if (index < 0){
             return;
        }
        
        if (selectionModel.isSelectedIndex(index)){
            selectionModel.removeSelectionInterval(index, index);
            
        }else{
            selectionModel.addSelectionInterval(index, index);
        }
        
    }
    
    @Override
    public void valueChanged (ListSelectionEvent le){
        
        // Repaints only the rows from the first to the last changed index; a single toggle of row
        // 3 reports 3 and 3, so only that cell is redrawn.
        lstTask.repaint(lstTask.getCellBounds(le.getFirstIndex(),
            le.getLastIndex()));
    }

    @Override
    public void actionPerformed (ActionEvent e){
        // Toggles the tick of the row currently highlighted in the list, not of any clicked point.
        toggleSelection(lstTask.getSelectedIndex());
    } 

    @Override
    public void mouseExited (MouseEvent me){ }

    @Override
    public void mouseEntered (MouseEvent me){ }

    @Override
    public void mouseReleased (MouseEvent me){ }

    @Override
    public void mousePressed (MouseEvent me){ }

    @Override
    public void mouseClicked (MouseEvent me){
        // Only clicks that include the left button are handled; other clicks leave the ticks
        // unchanged.
        if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
            
            // locationToIndex gives the row nearest the point, and -1 only for an empty list.
            int index = lstTask.locationToIndex(me.getPoint());
           
            if (index < 0){
                return;
            }
            // only clicks on the checkbox area toggle the entry
            if ( me.getX() > lstTask.getCellBounds(index,index).x + hotspot){
                return;
            }
            // If hotspot were 20 and the cell started at x 0, clicks at x 15 or x 20 would reach
            // this toggle, while a click at x 21 would have returned above.
            toggleSelection(index);    
        }
       
    }

   
    /**
     * Builds the layout: a top bar with Select All on the left, the Import label on the right and
     * a separator underneath, and the task list in a borderless scroll pane below it; pack() then
     * sizes the dialog to its contents.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        pnlCenter = new JPanel();
        pnlNorth = new JPanel();
        pnlSelect = new JPanel();
        chkSelectAll = new JCheckBox();
        pnlImport = new JPanel();
        lblImport = new JLabel();
        sprNorth = new JSeparator();
        jScrollPane1 = new JScrollPane();
        lstTask = new JList<String>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(Color.white);
        // Losing focus to any other window closes the popup through otInstance, as clicking
        // outside it would.
        addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent evt) {}
            @Override
            public void windowLostFocus(WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });

        pnlCenter.setBackground(new Color(255, 255, 255));
        pnlCenter.setLayout(new BorderLayout());

        pnlNorth.setOpaque(false);
        pnlNorth.setPreferredSize(new Dimension(400, 40));
        pnlNorth.setLayout(new BorderLayout());

        pnlSelect.setOpaque(false);
        pnlSelect.setLayout(new FlowLayout(FlowLayout.LEFT));

        chkSelectAll.setFont(new Font("SansSerif", 0, 14));
        chkSelectAll.setForeground(Color.lightGray);
        chkSelectAll.setText("Select All");
        chkSelectAll.setContentAreaFilled(false);
        chkSelectAll.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                chkSelectAllItemStateChanged(evt);
            }
        });
        pnlSelect.add(chkSelectAll);

        pnlNorth.add(pnlSelect, BorderLayout.CENTER);

        pnlImport.setOpaque(false);
        pnlImport.setPreferredSize(new Dimension(70,100));
        pnlImport.setLayout(new FlowLayout(FlowLayout.LEFT,5,10));

        lblImport.setFont(new Font("SansSerif", 0, 15));
        lblImport.setForeground(new Color(0, 144, 255));
        lblImport.setText("Import");
        // The hand cursor here and the underline on hover make the label behave as a link.
        lblImport.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblImport.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblImportMouseClicked(evt);
            }
            @Override
            public void mouseEntered(MouseEvent evt) {
                lblImportMouseEntered(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                lblImportMouseExited(evt);
            }
        });
        pnlImport.add(lblImport);

        pnlNorth.add(pnlImport, BorderLayout.EAST);

        sprNorth.setForeground(Color.gray);
        sprNorth.setPreferredSize(new Dimension(50,1));

        pnlNorth.add(sprNorth, BorderLayout.SOUTH);

        pnlCenter.add(pnlNorth, BorderLayout.NORTH);

        jScrollPane1.setBorder(null);

        lstTask.setBorder(null);
        jScrollPane1.setViewportView(lstTask);

        pnlCenter.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(pnlCenter, BorderLayout.CENTER);

        pack();
    }

    private void formWindowLostFocus(WindowEvent evt) {
        otInstance.closeImportPopup();
    }

    private void chkSelectAllItemStateChanged(ItemEvent evt) {
        // Applies the box's new state to every row one index at a time, and each change fires
        // valueChanged; unchecking also clears ticks that were set by hand.
        boolean isSelected = chkSelectAll.isSelected();
        
        for (int i = 0; i < listModel.getSize(); i++){
            Object item = listModel.getElementAt(i);
            
            if (item instanceof TimesheetEntry){        
                if (isSelected){
                    selectionModel.addSelectionInterval(i,i);

                }else{     
                    selectionModel.removeSelectionInterval(i,i);
                }
            } 
        }
    }

    private void lblImportMouseEntered(MouseEvent evt) {
        lblImport.setText("<html><u>Import</u></html>");
    }

    private void lblImportMouseExited(MouseEvent evt) {
        lblImport.setText("Import");
    }

    /**
     * Closes first, then imports. Each entry's importFlag is set from selectionModel and decides
     * what is added.
     */
    private void lblImportMouseClicked(MouseEvent evt) {
        otInstance.closeImportPopup();
        
        for (int i = 0; i < listModel.getSize(); i++){
            Object item = listModel.getElementAt(i);
            
            if (item instanceof TimesheetEntry){
                TimesheetEntry tsEntry = (TimesheetEntry) item;
                // importFlag is written for every entry, so rows left unticked are reset to false
                // rather than keeping an older value.
                tsEntry.importFlag = selectionModel.isSelectedIndex(i);
                
                if (tsEntry.importFlag){
                    tsEntry.addNewTask();
                }
            }
        }
    }
}
