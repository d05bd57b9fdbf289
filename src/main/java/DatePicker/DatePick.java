/*
 * Shows an undecorated dialog with a month grid. The constructor copies the given date into the
 * highlighted day and into the first day of the shown month, builds the header with its arrows,
 * and calls showMonth. showMonth rebuilds the weekday row, the leading blanks and one button per
 * day, and runs again whenever the month moves or hideTomorrow is set. Days are compared as
 * yyyyMMdd strings, whose text order matches date order.
 */
package DatePicker;

import OutputView.MainPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Month calendar opened from the day tile. Clicking a day hands it to MainPanel.setCalendar, which
 * shows and loads that day, and closes the picker; losing the focus closes it too. The arrows move
 * a month back or forth.
 */
public class DatePick extends JDialog {
    /**
     * Copies of the caller's Calendar, which is the controller's shared date: the shown day and
     * the first day of the shown month.
     */
    private final Calendar shownDay;
    /**
     * Only month changes later, through moveMonth; shownDay keeps the highlighted date.
     */
    private final Calendar month;
    private final MainPanel mainPanel;
    /**
     * Stays false until hideTomorrow() is called; showMonth reads it to blank future days and to
     * hide the next arrow.
     */
    private boolean hideTomorrow = false;
    private final JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
    private final JLabel lblNext = new JLabel(">", SwingConstants.CENTER);
    private final JPanel pnlDays = new JPanel(new GridLayout(0, 7));

    public DatePick(Calendar now, MainPanel mainPanel) {
        super(SwingUtilities.getWindowAncestor(mainPanel));
        this.mainPanel = mainPanel;
        // Clones, so moving months never alters the caller's Calendar.
        shownDay = (Calendar) now.clone();
        month = (Calendar) now.clone();
        // Day 1 lets showMonth count the leading blanks from this calendar's weekday. It also
        // keeps month.add from clamping a 31st into a shorter month and drifting the day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        // No title bar; the gray root pane border set below outlines the dialog.
        setUndecorated(true);

        JLabel lblPrevious = new JLabel("<", SwingConstants.CENTER);
        JPanel pnlHeader = new JPanel(new BorderLayout());
        pnlHeader.setBackground(new Color(92, 184, 92));
        for (JLabel label : new JLabel[]{lblPrevious, lblMonth, lblNext}) {
            label.setForeground(Color.white);
            label.setFont(new Font("SansSerif", 0, 13));
            label.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        }
        lblPrevious.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lblNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lblPrevious.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                moveMonth(-1);
            }
        });
        lblNext.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                moveMonth(1);
            }
        });
        pnlHeader.add(lblPrevious, BorderLayout.WEST);
        pnlHeader.add(lblMonth, BorderLayout.CENTER);
        pnlHeader.add(lblNext, BorderLayout.EAST);

        pnlDays.setBackground(Color.white);
        getRootPane().setBorder(BorderFactory.createLineBorder(Color.gray));
        getContentPane().add(pnlHeader, BorderLayout.NORTH);
        getContentPane().add(pnlDays, BorderLayout.CENTER);

        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent we) {
                // A click outside the dialog closes it, so there is no separate close control.
                dispose();
            }
        });
        showMonth();
    }

    /**
     * Days after today are left out, and the month cannot move past the current one.
     */
    public void hideTomorrow() {
        hideTomorrow = true;
        // Redraws at once, because the constructor already drew the month with every day as a
        // button.
        showMonth();
    }

    private void moveMonth(int count) {
        // Backward moves always work. Forward moves work only while the next arrow is visible, and
        // showMonth hides it at the current month under hideTomorrow.
        if (count < 0 || lblNext.isVisible()) {
            month.add(Calendar.MONTH, count);
            showMonth();
        }
    }

    private void showMonth() {
        // Zero-padded yyyyMMdd strings sort in date order, so compareTo against today tells past
        // from future.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        String today = dayFormat.format(new Date());
        String shown = dayFormat.format(shownDay.getTime());
        lblMonth.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        // Drops the previous build so cells are not appended twice.
        pnlDays.removeAll();

        // Works on a copy, so the day loop below leaves month on day 1.
        Calendar day = (Calendar) month.clone();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays runs from index 1 (Sunday) to 7 (Saturday), and this rotation
            // starts at the locale's first weekday. With Monday (2) first, i=0 gives (2-1+0)%7+1 =
            // 2 and i=6 gives (2-1+6)%7+1 = 1, so Sunday comes last.
            JLabel lblWeekday = new JLabel(weekdays[(day.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER);
            lblWeekday.setFont(new Font("SansSerif", 0, 11));
            lblWeekday.setForeground(Color.gray);
            pnlDays.add(lblWeekday);
        }
        // Counts the empty cells before day 1. With Monday (2) first and the 1st on a Wednesday
        // (4), (4-2+7)%7 = 2. The +7 keeps the result non-negative when the 1st is a Sunday:
        // (1-2+7)%7 = 6.
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            pnlDays.add(new JLabel());
        }
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            String date = dayFormat.format(day.getTime());
            // Days after today become empty cells instead of buttons, so they cannot be picked.
            if (hideTomorrow && date.compareTo(today) > 0) {
                pnlDays.add(new JLabel());
                continue;
            }
            // Captured for each day, because day keeps changing after this button is made.
            final Date picked = day.getTime();
            JButton btnDay = new JButton(String.valueOf(d));
            btnDay.setMargin(new Insets(0, 0, 0, 0));
            btnDay.setBorderPainted(false);
            btnDay.setFocusPainted(false);
            btnDay.setFont(new Font("SansSerif", 0, 12));
            btnDay.setBackground(date.equals(shown) ? new Color(92, 184, 92) : Color.white);
            btnDay.setForeground(date.equals(shown) ? Color.white : new Color(51, 51, 51));
            btnDay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnDay.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The picker is closed before the panel switches to and loads the picked day.
                    dispose();
                    mainPanel.setCalendar(picked);
                }
            });
            pnlDays.add(btnDay);
        }
        // Compares the shown month's yyyyMM with today's first six characters. Under hideTomorrow,
        // the arrow shows only for months before the current one.
        lblNext.setVisible(!hideTomorrow || new SimpleDateFormat("yyyyMM").format(month.getTime()).compareTo(today.substring(0, 6)) < 0);
        // revalidate lays out the rebuilt cells, and repaint clears any removed ones.
        pnlDays.revalidate();
        pnlDays.repaint();
    }
}
