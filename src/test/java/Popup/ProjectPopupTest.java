/*
 * Builds a ProjectPopup over forty projects, shown under a text field in a 300 by 700 frame. It
 * checks that the popup is no taller than 300 pixels, scrolls on a mouse wheel event, and brings
 * an armed item into view when a down-arrow key is released in its search field.
 */
package Popup;

import static org.junit.Assert.assertTrue;

import OutputController.ProjectEntry;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.Test;

import TestSupport.App;

/** JScrollPopupMenu as ProjectPopup uses it. */
public class ProjectPopupTest {

    /**
     * An item counts as visible when its top is not above the popup and its bottom is not below
     * the popup's height. Scrolled-off items get a negative y or a bottom past that height.
     */
    private static boolean inView(ProjectPopup popup, Component item) {
        return item.getY() >= 0 && item.getY() + item.getHeight() <= popup.getHeight();
    }

    @Test
    public void manyProjectsScrollAndTheArmedOneStaysInView() throws Exception {
        HashMap<Integer, ProjectEntry> projects = new HashMap<>();
        // Names come out as "P01-Project 1" through "P40-Project 40"; %02d pads the number to two
        // digits.
        for (int i = 1; i <= 40; i++) {
            ProjectEntry project = new ProjectEntry();
            project.id = i;
            project.name = String.format("P%02d-Project %d", i, i);
            projects.put(i, project);
        }
        ProjectPopup popup = App.onEdt(() -> {
            JFrame frame = new JFrame();
            JTextField field = new JTextField();
            frame.add(field);
            frame.setBounds(0, 0, 300, 700);
            frame.setVisible(true);
            ProjectPopup p = new ProjectPopup(projects, ' ', e -> { }, new KeyAdapter() { }, null);
            p.showPopup(field, 0, 22);
            return p;
        });
        App.settle();
        List<JMenuItem> items = App.find(popup, JMenuItem.class);
        JMenuItem first = items.get(1);
        JMenuItem last = items.get(items.size() - 1);
        assertTrue(popup.getHeight() <= 300);
        assertTrue(inView(popup, first));
        assertTrue(!inView(popup, last));

        App.onEdt(() -> {
            // Sends a unit-scroll wheel event with scroll amount 1 and rotation 3; afterwards the
            // first item must have left the view.
            popup.dispatchEvent(new MouseWheelEvent(popup, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
            return null;
        });
        App.settle();
        assertTrue(!inView(popup, first));

        JTextField search = App.find(popup, JTextField.class).get(0);
        // Arms the last item, then an early one, each time releasing down-arrow in the search
        // field. This checks that the view follows the armed item both downward and back up.
        for (JMenuItem item : new JMenuItem[]{last, items.get(2)}) {
            App.onEdt(() -> {
                item.setArmed(true);
                search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DOWN,
                    KeyEvent.CHAR_UNDEFINED));
                item.setArmed(false);
                return null;
            });
            App.settle();
            assertTrue(inView(popup, item));
        }
    }
}
