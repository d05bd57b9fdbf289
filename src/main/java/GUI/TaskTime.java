/*
 * Implements one time-range row: a start and an end time, each typed into a placeholder field
 * (tf1, tf2) that turns into separate hour, minute and AM/PM fields once a digit or arrow key
 * opens it, followed by a label showing the elapsed time. Every key handler rewrites the field
 * text itself, then end-side edits call checkAfter to pull an earlier end up to the start, and
 * calculateTotalHours rebuilds the from/to strings, parses them, shows the difference and reports
 * to the owning TimesheetEntry through setTotalHour. The entry supplies the 12-hour or railway
 * (24-hour) format, the shared meridiem and the row's date in now, and it receives the add-detail
 * and delete-detail requests. setTime loads saved values from outside and finishes by recomputing
 * the total.
 */
package GUI;

import Timesheet.TimesheetEntry;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.KeyStroke;

public class TaskTime extends javax.swing.JPanel {

    /**
     * index and localDetailId are handed back to the entry by deleteMouseClicked; taskDetailId is
     * only stored and returned. progress is stored, and a value of 1 also hides the end
     * placeholder.
     */
    private int index, taskDetailId = 0, localDetailId = 0, progress = 0;
    /**
     * valid is true only after the last calculateTotalHours produced a non-negative difference.
     * startFuture and endFuture are always set together when the difference is negative. equalTime
     * is set by setEqualTime and never cleared here. setFutureTime highlights the row if any of
     * the three is set.
     */
    private boolean valid = false, startFuture = false, endFuture = false, equalTime = false;
    /**
     * from and to are the last composed "HH:mm" or "hh:mm a" strings. They keep their previous
     * value while an hour field is empty and are cleared only by setTime with a blank time.
     */
    private String from = "", to = "";
    /**
     * The last computed duration split into hours (0..23 after the modulo) and minutes. Both are
     * negative when the end is before the start, and setHour and setMin can overwrite them.
     */
    private long diffMin = 0, diffHours = 0;
    /**
     * The duration last reported to the entry. The invalid and failure paths use it to call
     * setTotalHour once when a non-zero total drops to zero, not on every later invalid edit.
     */
    private long prevMin, prevHours;
    private TimesheetEntry tsEntry;
    /**
     * A pending first digit for two-keystroke entry into the end minute (toMin) and end hour
     * (toHr) fields. A space means no digit is pending, and each is reset when its field loses
     * focus.
     */
    private char toMin = ' ', toHr = ' ';

    /**
     * tsEntry must be non-null, because the constructor reads its format straight away.
     */
    public TaskTime(TimesheetEntry tsEntry) {
        this.tsEntry = tsEntry;
        initComponents();
        tf1.setCaretColor(Color.black);
        tf2.setCaretColor(Color.black);
        // Both sides start on their placeholders. The split fields and the delete icon appear only
        // once a time is entered or loaded.
        h1.setVisible(false);
        m1.setVisible(false);
        am1.setVisible(false);
        sep1.setVisible(false);
        h2.setVisible(false);
        m2.setVisible(false);
        am2.setVisible(false);
        sep2.setVisible(false);
        delete.setVisible(false);
        // A zero blink rate and a caret painted in the background colour keep the caret invisible
        // in the split fields, which show their value through select-all highlighting instead.
        h1.getCaret().setBlinkRate(0);
        h1.setCaretColor(h1.getBackground());
        m1.getCaret().setBlinkRate(0);
        m1.setCaretColor(h1.getBackground());
        am1.getCaret().setBlinkRate(0);
        am1.setCaretColor(h1.getBackground());
        h2.getCaret().setBlinkRate(0);
        h2.setCaretColor(h1.getBackground());
        m2.getCaret().setBlinkRate(0);
        m2.setCaretColor(h1.getBackground());
        am2.getCaret().setBlinkRate(0);
        am2.setCaretColor(h1.getBackground());
        // Backspace and Delete are bound to the action name "none", the usual Swing way to disable
        // a key binding, so the text cannot be partly erased. The key handlers treat VK_DELETE as
        // clearing the whole side through setTime.
        h1.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
        h1.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "none");
        m1.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
        m1.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "none");
        am1.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
        am1.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "none");
        h2.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
        h2.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "none");
        m2.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
        m2.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "none");
        am2.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
        am2.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "none");
        // Railway rows have no AM/PM field, so hour, colon and minute move 10 pixels right on each
        // side (h1 from x=8 to x=18, h2 from 128 to 138) to centre them in the space.
        if (tsEntry.isRailwayFormat()) {
            h1.setBounds(18, 0, 18, 20);
            sep1.setBounds(36, 0, 6, 20);
            m1.setBounds(42, 0, 18, 20);
            h2.setBounds(138, 0, 18, 20);
            sep2.setBounds(156, 0, 6, 20);
            m2.setBounds(162, 0, 18, 20);
        }
    }

    /**
     * Reads the six split fields and recomputes the duration, the label and the flags. It returns
     * without doing anything while either from or to is blank.
     */
    private void calculateTotalHours() {
        String hour1 = h1.getText(),
                min1 = m1.getText(),
                meridiem1 = am1.getText(),
                hour2 = h2.getText(),
                min2 = m2.getText(),
                meridiem2 = am2.getText();
        boolean isRailwayTime = false;

        if (tsEntry.isRailwayFormat()) {
            isRailwayTime = true;
            // An empty hour leaves from unchanged instead of clearing it. Only setTime("", true)
            // resets it.
            if (!hour1.equals("")) {
                from = hour1 + ":" + min1;
            }
            if (!hour2.equals("")) {
                to = hour2 + ":" + min2;
            }
        } else {
            if (!hour1.equals("")) {
                from = hour1 + ":" + min1 + " " + meridiem1;
            }
            if (!hour2.equals("")) {
                to = hour2 + ":" + min2 + " " + meridiem2;
            }
        }

        // Both times are parsed with one pattern into dates on the same base day, so the
        // millisecond difference is just end minus start. Under the default lenient parsing,
        // "24:00" rolls to midnight of the next day, so 22:00 to 24:00 gives 2:00.
        if (!(from.trim().equals("") || to.trim().equals(""))) {
            try {
                SimpleDateFormat format = null;
                if (isRailwayTime) {
                    format = new SimpleDateFormat("HH:mm");
                } else {
                    format = new SimpleDateFormat("hh:mm a");
                }
                Date date1 = format.parse(from);
                Date date2 = format.parse(to);

                long diff = date2.getTime() - date1.getTime();
                // Example: 09:15 AM to 05:40 PM gives 30,300,000 ms. 30,300,000 / 60,000 = 505,
                // and 505 % 60 = 25 minutes. 30,300,000 / 3,600,000 = 8, and 8 % 24 = 8 hours. The
                // label shows "8:25".
                diffMin = (diff / (60 * 1000) % 60);
                diffHours = diff / (60 * 60 * 1000) % 24;

                // Integer division truncates toward zero, so 9:30 to 9:10 gives -20 minutes and 0
                // hours. Because the minutes are negative, that case still falls into the invalid
                // branch. Equal times give 0:00 and count as valid.
                if (diffHours >= 0 && diffMin >= 0) {
                    valid = true;
                    startFuture = false;
                    endFuture = false;

                    //format the time to 0:00
                    String temp = String.valueOf(diffMin);
                    if (temp.length() == 1) {
                        totalHour.setText(diffHours + ":0" + diffMin);
                    } else {
                        totalHour.setText(diffHours + ":" + diffMin);
                    }
                    
                    // prev is updated before the entry is notified, so the invalid path can later
                    // tell that a non-zero total was reported.
                    prevHours = diffHours;
                    prevMin = diffMin;
                    tsEntry.setTotalHour();
                } else {
                    // diffHours and diffMin keep their negative values here. getHour and getMin
                    // return them as they are, while setTimeFormat clamps them to zero.
                    valid = false;
                    startFuture = true;
                    endFuture = true;
                    if (!(prevHours == 0 && prevMin == 0)) {
                        tsEntry.setTotalHour();
                        prevHours = 0;
                        prevMin = 0;
                    }
                    totalHour.setText("0:00");
                }
            } catch (Exception e) {
                e.printStackTrace();
                valid = false;
                if (!(prevHours == 0 && prevMin == 0)) {
                    tsEntry.setTotalHour();
                    prevHours = 0;
                    prevMin = 0;
                }
                totalHour.setText("0:00");
            }
        }
    }

    /**
     * Returns false at once while the start placeholder is showing. Otherwise h1, m1, h2 and m2
     * must all hold integer text, or parseInt throws NumberFormatException to the calling key
     * handler.
     */
    private boolean checkAfter() {
        if (tf1.isVisible()) {
            return false;
        }

        int hr = Integer.parseInt(h1.getText());
        int min = Integer.parseInt(m1.getText());
        String am = am1.getText();

        // Both calendars are built on the entry's date from now, with time cleared, so the
        // comparison looks only at the entered hour, minute and meridiem.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, tsEntry.now.get(Calendar.DAY_OF_MONTH));
        start.set(Calendar.MONTH, tsEntry.now.get(Calendar.MONTH));
        start.set(Calendar.YEAR, tsEntry.now.get(Calendar.YEAR));
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (tsEntry.isRailwayFormat()) {
            // In railway format a typed 24 is accepted leniently and becomes midnight of the next
            // day, so an end of 24 is never before a start on the same day.
            start.set(Calendar.HOUR_OF_DAY, hr);
        } else {
            // Calendar.HOUR runs 0..11, so a typed 12 becomes 0. With AM_PM applied afterwards, 12
            // AM resolves to 00:00 and 12 PM to 12:00. Because HOUR and AM_PM are set after
            // HOUR_OF_DAY, Calendar resolves the hour from them.
            if (hr == 12) {
                start.set(Calendar.HOUR, 0);
            } else {
                start.set(Calendar.HOUR, hr);
            }
        }
        start.set(Calendar.MINUTE, min);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (!tsEntry.isRailwayFormat()) {
            if (am.trim().equalsIgnoreCase("AM")) {
                start.set(Calendar.AM_PM, Calendar.AM);
            } else {
                start.set(Calendar.AM_PM, Calendar.PM);
            }
        }
        int endHr = Integer.parseInt(h2.getText());
        int endMin = Integer.parseInt(m2.getText());
        String endAm = am2.getText();

        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, tsEntry.now.get(Calendar.DAY_OF_MONTH));
        end.set(Calendar.MONTH, tsEntry.now.get(Calendar.MONTH));
        end.set(Calendar.YEAR, tsEntry.now.get(Calendar.YEAR));
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        if (tsEntry.isRailwayFormat()) {
            end.set(Calendar.HOUR_OF_DAY, endHr);
        } else {
            if (endHr == 12) {
                end.set(Calendar.HOUR, 0);
            } else {
                end.set(Calendar.HOUR, endHr);
            }
        }
        end.set(Calendar.MINUTE, endMin);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        if (!tsEntry.isRailwayFormat()) {
            if (endAm.trim().equalsIgnoreCase("AM")) {
                end.set(Calendar.AM_PM, Calendar.AM);
            } else {
                end.set(Calendar.AM_PM, Calendar.PM);
            }
        }

        // An end earlier than the start is replaced by a copy of the start. For example, start
        // 10:30 AM and end 09:00 AM leaves the end at 10:30 AM, so the following
        // calculateTotalHours shows 0:00 instead of a negative time.
        if (end.before(start)) {
            h2.setText(h1.getText());
            m2.setText(m1.getText());
            am2.setText(am1.getText());

            return true;
        } else {
            return false;
        }
    }

    protected void setEqualTime() {
        equalTime = true;
    }

    /**
     * Paints the row with the light red colour (242, 222, 222) while any warning flag is set.
     * Otherwise the panel goes back to transparent.
     */
    protected void setFutureTime() {
        if (startFuture || endFuture || equalTime) {
            this.setOpaque(true);
            this.setBackground(new Color(242, 222, 222));
        } else {
            this.setOpaque(false);
            this.setBackground(Color.white);
        }
    }

    /**
     * Sets the duration directly without touching prev or the label. setTimeFormat must be called
     * afterwards to show it.
     */
    protected void setHour(long diffHours) {
        this.diffHours = diffHours;
    }

    protected void setMin(long diffMin) {
        this.diffMin = diffMin;
    }

    /**
     * Renders diffHours and diffMin as H:MM, showing negative parts as zero. For example, 3 and 5
     * give "3:05", while -1 and -20 give "0:00".
     */
    protected void setTimeFormat() {
        String temp = "";
        if (diffHours < 0) {
            temp = "0:";
        } else {
            temp = diffHours + ":";
        }

        if (diffMin < 0) {
            temp += "00";
        } else {
            String temp1 = String.valueOf(diffMin);
            if (temp1.length() == 1) {
                temp += "0" + diffMin;
            } else {
                temp += String.valueOf(diffMin);
            }
        }
        totalHour.setText(temp);
    }

    /**
     * A progress of 1 hides the end placeholder, and nothing here shows the end split fields in
     * its place.
     */
    protected void setProgress(int progress) {
        this.progress = progress;
        if (progress == 1) {
            tf2.setVisible(false);
        }
    }

    protected int getProgress() {
        return progress;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected int getIndex() {
        return index;
    }

    protected void setLocalDetailId(int localDetailId) {
        this.localDetailId = localDetailId;
    }

    protected int getLocalDetailId() {
        return localDetailId;
    }

    protected void setTaskDetailId(int taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    protected int getTaskDetailId() {
        return taskDetailId;
    }

    protected boolean isValidTime() {
        return valid;
    }

    protected String getFrom() {
        return from;
    }

    protected String getTo() {
        return to;
    }

    /**
     * Moves focus to the end side: its placeholder while that is showing, otherwise the AM/PM
     * field with its text selected.
     */
    protected void setTimeFocus() {
        if (tf2.isVisible()) {
            tf2.requestFocus();
        } else {
            am2.selectAll();
            am2.requestFocus();
        }
    }

    /**
     * Loads a saved time into the start side (from is true) or the end side. The parameter from
     * shadows the field, which is why the clear branches write this.from. A blank time sends that
     * side back to its placeholder and resets the meridiem defaults to AM. The method ends by
     * recomputing the total, which does nothing while either side is blank, so the label keeps its
     * previous text then.
     */
    protected void setTime(String time, boolean from) {
        if (from) {
            if (!time.trim().equals("")) {
                tf1.setVisible(false);
                h1.setVisible(true);
                m1.setVisible(true);
                sep1.setVisible(true);

                if (tsEntry.isRailwayFormat()) {
                    try {
                        // Incoming times are "hh:mm a" (timer, 12-hour companies) or "HH:mm" (rows
                        // saved in railway format). They are shown as 24-hour text. If parsing
                        // fails, the hour and minute fields keep their previous text.
                        SimpleDateFormat curFormater = new SimpleDateFormat(time.contains("M") ? "hh:mm a" : "HH:mm");
                        Date dateObj = curFormater.parse(time);
                        h1.setText(new SimpleDateFormat("HH").format(dateObj));
                        m1.setText(new SimpleDateFormat("mm").format(dateObj));
                    } catch (Exception e) {
                    }
                } else {
                    // The 12-hour branch expects "hh:mm AM" with a single space. For example,
                    // "09:15 PM" splits into "09:15" and "PM", then into "09" and "15". The
                    // meridiem is also copied into the entry as the current one.
                    String spl[] = time.split(" ");
                    am1.setVisible(true);
                    am1.setText(spl[1].trim());
                    tsEntry.setMeridiem(spl[1].trim());
                    String _spl[] = spl[0].split(":");
                    h1.setText(_spl[0].trim());
                    m1.setText(_spl[1].trim());
                }
            } else {
                // Clearing the start also hides the delete icon and moves focus to the start
                // placeholder, so typing can begin again at once.
                this.from = "";
                h1.setText("");
                m1.setText("");
                tf1.setText("");

                //set default settings
                am1.setText("AM");
                tsEntry.setMeridiem("AM");
                h1.setVisible(false);
                m1.setVisible(false);
                am1.setVisible(false);
                sep1.setVisible(false);
                tf1.setVisible(true);
                delete.setVisible(false);
                tf1.requestFocus();
            }
        } else {
            if (!time.trim().equals("")) {
                tf2.setVisible(false);
                h2.setVisible(true);
                m2.setVisible(true);
                sep2.setVisible(true);

                if (tsEntry.isRailwayFormat()) {
                    try {
                        SimpleDateFormat curFormater = new SimpleDateFormat(time.contains("M") ? "hh:mm a" : "HH:mm");
                        Date dateObj = curFormater.parse(time);
                        h2.setText(new SimpleDateFormat("HH").format(dateObj));
                        m2.setText(new SimpleDateFormat("mm").format(dateObj));
                    } catch (Exception e) {
                    }
                } else {
                    String spl[] = time.split(" ");
                    am2.setVisible(true);
                    am2.setText(spl[1].trim());
                    tsEntry.setMeridiem(spl[1].trim());
                    String _spl[] = spl[0].split(":");
                    h2.setText(_spl[0].trim());
                    m2.setText(_spl[1].trim());
                }
                // The delete icon appears once an end time is loaded, as well as when the start is
                // first typed.
                delete.setVisible(true);
            } else {
                // Clearing the end resets to and its fields, and the total is not recomputed
                // because to is now blank.
                this.to = "";
                h2.setText("");
                m2.setText("");
                tf2.setText("");

                //set default settings
                am2.setText("AM");
                tsEntry.setMeridiem("AM");
                h2.setVisible(false);
                m2.setVisible(false);
                am2.setVisible(false);
                sep2.setVisible(false);
                tf2.setVisible(true);
                tf2.requestFocus();
            }
        }

        // Runs for both sides and both branches, so loading only one side computes nothing until
        // the other side is filled.
        calculateTotalHours();
    }

    public long getHour() {
        return diffHours;
    }

    public long getMin() {
        return diffMin;
    }

    /**
     * Builds the row on a null layout with fixed pixel bounds: start from x 0 to 88, the "to"
     * label at 96, the end from 120 to 208, the total at 211 and the delete icon at 256. Each
     * listener only forwards to the matching handler below.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        tf1 = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        tf2 = new javax.swing.JTextField();
        jSeparator2 = new javax.swing.JSeparator();
        h1 = new javax.swing.JTextField();
        sep1 = new javax.swing.JLabel();
        m1 = new javax.swing.JTextField();
        am1 = new javax.swing.JTextField();
        h2 = new javax.swing.JTextField();
        sep2 = new javax.swing.JLabel();
        m2 = new javax.swing.JTextField();
        am2 = new javax.swing.JTextField();
        totalHour = new javax.swing.JLabel();
        delete = new javax.swing.JLabel();

        setBorder(null);
        setOpaque(false);
        // With no layout manager, the setBounds calls place every component, and the constructor
        // moves some of them again for railway format.
        setLayout(null);

        tf1.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        tf1.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        tf1.setBorder(null);
        tf1.setOpaque(false);
        tf1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tf1FocusGained(evt);
            }
        });
        tf1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tf1KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tf1KeyTyped(evt);
            }
        });
        add(tf1);
        tf1.setBounds(0, 0, 88, 20);

        jSeparator1.setForeground(new java.awt.Color(221, 221, 221));
        add(jSeparator1);
        jSeparator1.setBounds(0, 21, 88, 1);

        jLabel1.setFont(new java.awt.Font("Segoe UI", 0, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(0, 0, 0));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("to");
        add(jLabel1);
        jLabel1.setBounds(96, 3, 18, 18);

        tf2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        tf2.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        tf2.setBorder(null);
        tf2.setOpaque(false);
        tf2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tf2FocusGained(evt);
            }
        });
        tf2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tf2KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tf2KeyTyped(evt);
            }
        });
        add(tf2);
        tf2.setBounds(120, 0, 88, 20);

        jSeparator2.setForeground(new java.awt.Color(221, 221, 221));
        add(jSeparator2);
        jSeparator2.setBounds(120, 21, 88, 1);

        h1.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        h1.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        h1.setBorder(null);
        h1.setOpaque(false);
        h1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                h1FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                h1FocusLost(evt);
            }
        });
        h1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                h1KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                h1KeyTyped(evt);
            }
        });
        add(h1);
        h1.setBounds(8, 0, 18, 20);

        sep1.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        sep1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        sep1.setText(":");
        add(sep1);
        sep1.setBounds(26, 0, 6, 20);

        m1.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        m1.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        m1.setBorder(null);
        m1.setOpaque(false);
        m1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                m1FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                m1FocusLost(evt);
            }
        });
        m1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                m1KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                m1KeyTyped(evt);
            }
        });
        add(m1);
        m1.setBounds(32, 0, 18, 20);

        am1.setFont(new java.awt.Font("Segoe UI", 0, 13)); // NOI18N
        am1.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        am1.setText("AM");
        am1.setBorder(null);
        am1.setOpaque(false);
        am1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                am1FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                am1FocusLost(evt);
            }
        });
        am1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                am1KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                am1KeyTyped(evt);
            }
        });
        add(am1);
        am1.setBounds(56, 0, 22, 20);

        h2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        h2.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        h2.setBorder(null);
        h2.setOpaque(false);
        h2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                h2FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                h2FocusLost(evt);
            }
        });
        h2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                h2KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                h2KeyTyped(evt);
            }
        });
        add(h2);
        h2.setBounds(128, 0, 18, 20);

        sep2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        sep2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        sep2.setText(":");
        add(sep2);
        sep2.setBounds(146, 0, 6, 20);

        m2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        m2.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        m2.setBorder(null);
        m2.setOpaque(false);
        m2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                m2FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                m2FocusLost(evt);
            }
        });
        m2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                m2KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                m2KeyTyped(evt);
            }
        });
        add(m2);
        m2.setBounds(152, 0, 18, 20);

        am2.setFont(new java.awt.Font("Segoe UI", 0, 13)); // NOI18N
        am2.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        am2.setText("AM");
        am2.setBorder(null);
        am2.setOpaque(false);
        am2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                am2FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                am2FocusLost(evt);
            }
        });
        am2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                am2KeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                am2KeyTyped(evt);
            }
        });
        add(am2);
        am2.setBounds(176, 0, 22, 20);

        totalHour.setBackground(new java.awt.Color(119, 119, 119));
        totalHour.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
        totalHour.setForeground(new java.awt.Color(255, 255, 255));
        totalHour.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        totalHour.setText("0:00");
        totalHour.setToolTipText("");
        totalHour.setOpaque(true);
        add(totalHour);
        totalHour.setBounds(211, 5, 40, 15);

        // The delete icon is loaded from the classpath resource /Image/delete.gif next to this
        // class's package root.
        delete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/delete.gif"))); // NOI18N
        delete.setBorder(null);
        delete.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        delete.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                deleteMouseClicked(evt);
            }
        });
        add(delete);
        delete.setBounds(256, 5, 12, 17);
    }

    /**
     * Opens the start side on the first digit. '0' gives 12:00 AM, and any other digit d gives
     * 0d:00 with the entry's current meridiem, so typing 7 shows 07:00. Focus then moves to the
     * hour with its text selected, so the next digit goes to h1KeyTyped.
     */
    private void tf1KeyTyped(java.awt.event.KeyEvent evt) {
        char vChar = evt.getKeyChar();

        if (!Character.isDigit(vChar)) {
            evt.consume();
            return;
        }

        // The first digit swaps the placeholder for the hour and minute fields. Any other
        // character, Backspace and Delete included, is consumed and leaves the placeholder
        // untouched.
        tf1.setVisible(false);
        h1.setVisible(true);
        m1.setVisible(true);
        if (!tsEntry.isRailwayFormat()) {
            am1.setVisible(true);
        }
        sep1.setVisible(true);
        delete.setVisible(true);
        // In railway format '0' still writes "12", so the start opens at 12:00 there too.
        if (vChar == '0') {
            h1.setText("12");
            m1.setText("00");
            am1.setText("AM");
        } else {
            h1.setText("0" + vChar);
            m1.setText("00");
            am1.setText(tsEntry.getMeridiem());
        }

        h1.requestFocus();
        h1.selectAll();
        calculateTotalHours();
    }

    /**
     * The end-side version of tf1KeyTyped. Here '0' also resets the entry's meridiem to AM, and
     * the delete icon is left as it is. The new end is then compared with the start and raised to
     * it if earlier.
     */
    private void tf2KeyTyped(java.awt.event.KeyEvent evt) {
        char vChar = evt.getKeyChar();

        if (!Character.isDigit(vChar)) {
            evt.consume();
            return;
        }

        tf2.setVisible(false);
        h2.setVisible(true);
        m2.setVisible(true);
        if (!tsEntry.isRailwayFormat()) {
            am2.setVisible(true);
        }
        sep2.setVisible(true);

        if (vChar == '0') {
            h2.setText("12");
            m2.setText("00");
            am2.setText("AM");
            tsEntry.setMeridiem("AM");
        } else {
            h2.setText("0" + vChar);
            m2.setText("00");
            am2.setText(tsEntry.getMeridiem());
        }

        h2.requestFocus();
        h2.selectAll();

        // If the end had to be raised in railway format, the typed digit is kept in toHr so the
        // next digit can form a two-digit hour. For example, start 14:00, type 1: end 01:00 is
        // raised to 14, with toHr '1'. Then type 6: h2KeyTyped joins '1' and '6' into 16.
        boolean isAfter = checkAfter();
        if (isAfter && tsEntry.isRailwayFormat()) {
            toHr = vChar;
        }
        calculateTotalHours();
    }

    /**
     * Every digit is consumed and handled here, so the hour text is always replaced by this method
     * and never edited by Swing. Text starting with '0' shifts in the new digit: "01" then 1 gives
     * "11". If the pair passes 12 (or 24 in railway), the field restarts as 0d, so "03" then 5
     * gives "05". A '0' that would overflow leaves the text as it is.
     */
    private void h1KeyTyped(java.awt.event.KeyEvent evt) {
        char vChar = evt.getKeyChar();

        if (!Character.isDigit(vChar)) {
            evt.consume();
            return;
        }

        int len = h1.getText().trim().length();
        if (len >= 2) {
            String temp = h1.getText();
            if (temp.charAt(0) == '0') {
                char c = temp.charAt(1);
                String s = "" + c + vChar;
                int i = Integer.parseInt(s);

                if (!tsEntry.isRailwayFormat() && (i > 12)) {
                    if (vChar != '0') {
                        h1.setText("0" + vChar);
                    }
                } else if (tsEntry.isRailwayFormat() && (i > 24)) {
                    if (vChar != '0') {
                        h1.setText("0" + vChar);
                    }
                } else {
                    h1.setText("" + c + vChar);
                }
            } else {
                h1.setText("");
                if (vChar == '0') {
                    if (tsEntry.isRailwayFormat()) {
                        h1.setText("24");
                    } else {
                        h1.setText("12");
                        am1.setText("AM");
                        tsEntry.setMeridiem("AM");
                    }
                    m1.setText("00");
                } else {
                    h1.setText("0" + vChar);
                }
            }
            evt.consume();
        } else {
            // With a single character the digit replaces it as 0d. With empty text nothing
            // changes, but the key is still consumed.
            String temp = h1.getText();
            if (temp.length() == 1) {
                h1.setText("0" + vChar);
            }
            evt.consume();
        }

        calculateTotalHours();
        h1.selectAll();
    }

    /**
     * Up and Down cycle the hour through 1..12 (12-hour) or 1..24 (railway) with wraparound and
     * zero padding. Right moves to the minutes, Delete clears the whole start side, and Left is
     * consumed because no field lies to its left.
     */
    private void h1KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP) {

            int hour = Integer.parseInt(h1.getText());

            // Mapping the top hour to 0 before the increment wraps it to 1. Only stepping 11 up to
            // 12 flips the meridiem, so 11 AM up becomes 12 PM, while 12 up becomes 1 with no
            // flip.
            if (tsEntry.isRailwayFormat() && hour == 24) {
                hour = 0;
            } else if (!tsEntry.isRailwayFormat() && hour == 12) {
                hour = 0;
            }

            hour++;
            if (!tsEntry.isRailwayFormat() && hour == 12) {
                String temp = am1.getText();
                if (temp.equals("AM")) {
                    am1.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am1.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            if (hour <= 9) {
                h1.setText("0" + hour);
            } else {
                h1.setText(String.valueOf(hour));
            }

            calculateTotalHours();
            h1.selectAll();
        } else if (code == KeyEvent.VK_DOWN) {

            int hour = Integer.parseInt(h1.getText());

            // Starting from 13 (or 25) lets the decrement wrap 1 down to 12 (or 24). Only reaching
            // 11 flips the meridiem, so 12 PM down becomes 11 AM, while 1 down to 12 keeps it.
            if (tsEntry.isRailwayFormat() && hour == 1) {
                hour = 25;
            } else if (!tsEntry.isRailwayFormat() && hour == 1) {
                hour = 13;
            }

            hour--;
            if (!tsEntry.isRailwayFormat() && hour == 11) {
                String temp = am1.getText();
                if (temp.equals("AM")) {
                    am1.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am1.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            if (hour <= 9) {
                h1.setText("0" + hour);
            } else {
                h1.setText(String.valueOf(hour));
            }

            calculateTotalHours();
            h1.selectAll();
        } else if (code == KeyEvent.VK_RIGHT) {
            m1.requestFocus();
            m1.selectAll();
        } else if (code == KeyEvent.VK_DELETE) {
            setTime("", true);
        } else if (code == KeyEvent.VK_LEFT) {
            evt.consume();
        }
    }

    /**
     * Up and Down step the minute with carry into or borrow from the hour, using the same 1..12 or
     * 1..24 wrap as the hour keys. Left goes to the hour. Right goes to AM/PM, or in railway
     * format straight to the end side. Delete clears the start.
     */
    private void m1KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP) {

            int _min = Integer.parseInt(m1.getText());
            int hour = Integer.parseInt(h1.getText());

            // Setting -1 makes the increment below produce 00, and the hour is carried in the same
            // step: 10:59 becomes 11:00, and 12:59 becomes 01:00.
            if (_min == 59) {
                _min = -1;
                if (tsEntry.isRailwayFormat() && hour == 24) {
                    hour = 0;
                } else if (!tsEntry.isRailwayFormat() && hour == 12) {
                    hour = 0;
                }
                hour++;
                String hr = String.valueOf(hour);
                int len = hr.length();
                if (len < 2) {
                    h1.setText("0" + hr);
                } else {
                    h1.setText(hr);
                }
            }

            _min++;
            // Only the carry into 12 flips the meridiem: 11:59 AM up becomes 12:00 PM.
            if (!tsEntry.isRailwayFormat() && hour == 12 && _min == 0) {
                String temp = am1.getText();
                if (temp.equals("AM")) {
                    am1.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am1.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            if (_min <= 9) {
                m1.setText("0" + _min);
            } else {
                m1.setText(String.valueOf(_min));
            }

            calculateTotalHours();
            m1.selectAll();
        } else if (code == KeyEvent.VK_DOWN) {

            int _min = Integer.parseInt(m1.getText());
            int hour = Integer.parseInt(h1.getText());

            // Setting 60 makes the decrement produce 59, which is what triggers the hour borrow:
            // 11:00 becomes 10:59, and 01:00 becomes 12:59 (or 24:59 in railway).
            if (_min == 0) {
                _min = 60;
            }

            _min--;
            if (_min == 59) {
                if (tsEntry.isRailwayFormat() && hour == 1) {
                    hour = 25;
                } else if (!tsEntry.isRailwayFormat() && hour == 1) {
                    hour = 13;
                }
                hour--;
                String hr = String.valueOf(hour);
                int len = hr.length();
                if (len < 2) {
                    h1.setText("0" + hr);
                } else {
                    h1.setText(hr);
                }
            }

            // Only the borrow from 12 flips the meridiem: 12:00 PM down becomes 11:59 AM.
            if (!tsEntry.isRailwayFormat() && hour == 11 && _min == 59) {
                String temp = am1.getText();
                if (temp.equals("AM")) {
                    am1.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am1.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            if (_min <= 9) {
                m1.setText("0" + _min);
            } else {
                m1.setText(String.valueOf(_min));
            }

            calculateTotalHours();
            m1.selectAll();
        } else if (code == KeyEvent.VK_LEFT) {
            h1.requestFocus();
            h1.selectAll();
        } else if (code == KeyEvent.VK_RIGHT) {
            // Railway rows have no start meridiem field, so Right skips to the end placeholder, or
            // to the end hour if the end is already open.
            if (tsEntry.isRailwayFormat()) {
                if (tf2.isVisible()) {
                    tf2.requestFocus();
                } else {
                    h2.requestFocus();
                    h2.selectAll();
                }
            } else {
                am1.requestFocus();
                am1.selectAll();
            }
        } else if (code == KeyEvent.VK_DELETE) {
            setTime("", true);
        }
    }

    /**
     * Works like h1KeyTyped with a limit of 59 and no midnight case. "04" then 5 gives "45", "06"
     * then 5 gives "05", and "06" then 0 also gives "00" because 60 is over the limit. A full
     * value not starting with '0', such as "45", restarts as 0d.
     */
    private void m1KeyTyped(java.awt.event.KeyEvent evt) {
        char vChar = evt.getKeyChar();

        if (!Character.isDigit(vChar)) {
            evt.consume();
            return;
        }

        int len = m1.getText().trim().length();
        if (len >= 2) {
            String temp = m1.getText();
            if (temp.charAt(0) == '0') {
                char c = temp.charAt(1);
                String s = "" + c + vChar;
                int i = Integer.parseInt(s);
                if (i > 59) {
                    m1.setText("0" + vChar);
                } else {
                    m1.setText("" + c + vChar);
                }
            } else {
                m1.setText("");
                m1.setText("0" + vChar);
            }
            evt.consume();
        } else {
            String temp = m1.getText();
            if (temp.length() == 1) {
                m1.setText("0" + vChar);
            }
            evt.consume();
        }

        calculateTotalHours();
        m1.selectAll();
    }

    /**
     * Selecting the whole value on focus is what shows the hidden-caret field as active and lets
     * the next digit or arrow work on the full value.
     */
    private void h1FocusGained(java.awt.event.FocusEvent evt) {
        h1.selectAll();
    }

    private void h1FocusLost(java.awt.event.FocusEvent evt) {
        h1.setCaretPosition(h1.getText().length());
    }

    /**
     * The meridiem changes only here: Up and Down toggle it, and the A and P key codes set it.
     * Each change is written to the entry as the current meridiem and recomputes the total. Right
     * crosses to the end side, and Delete clears the start.
     */
    private void am1KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
            if (am1.getText().equals("AM")) {
                tsEntry.setMeridiem("PM");
                am1.setText("PM");
            } else {
                tsEntry.setMeridiem("AM");
                am1.setText("AM");
            }
            calculateTotalHours();
            am1.selectAll();
        } else if (code == KeyEvent.VK_A) {
            tsEntry.setMeridiem("AM");
            am1.setText("AM");
            calculateTotalHours();
            am1.selectAll();
        } else if (code == KeyEvent.VK_P) {
            tsEntry.setMeridiem("PM");
            am1.setText("PM");
            calculateTotalHours();
            am1.selectAll();
        } else if (code == KeyEvent.VK_LEFT) {
            m1.requestFocus();
            m1.selectAll();
        } else if (code == KeyEvent.VK_DELETE) {
            setTime("", true);
        } else if (code == KeyEvent.VK_RIGHT) {
            if (tf2.isVisible()) {
                tf2.requestFocus();
            } else {
                h2.requestFocus();
                h2.selectAll();
            }
        }
    }

    private void m1FocusGained(java.awt.event.FocusEvent evt) {
        m1.selectAll();
    }

    private void m1FocusLost(java.awt.event.FocusEvent evt) {
        m1.setCaretPosition(m1.getText().length());
    }

    private void am1FocusGained(java.awt.event.FocusEvent evt) {
        am1.selectAll();
    }

    private void am1FocusLost(java.awt.event.FocusEvent evt) {
        am1.setCaretPosition(am1.getText().length());
    }

    /**
     * Consuming every typed character keeps "AM"/"PM" from being overwritten by text input,
     * because the key-pressed handler already acted on A and P.
     */
    private void am1KeyTyped(java.awt.event.KeyEvent evt) {
        evt.consume();
    }

    /**
     * End-hour digit entry. It follows h1KeyTyped, and toHr additionally holds a pending digit so
     * two keystrokes can form an hour after the field holds a full value. Every path finishes with
     * checkAfter before calculateTotalHours, so a new end earlier than the start is raised first
     * and the total never goes negative from this edit.
     */
    private void h2KeyTyped(java.awt.event.KeyEvent evt) {
        char vChar = evt.getKeyChar();

        if (!Character.isDigit(vChar)) {
            evt.consume();
            return;
        }

        int len = h2.getText().trim().length();
        if (len >= 2) {
            String temp = h2.getText();
            if (temp.charAt(0) == '0') {

                // The typed digit is remembered, so if the result is a full value like "15", the
                // next digit can pair with 5 instead of restarting.
                toHr = vChar;

                char c = temp.charAt(1);
                String s = "" + c + vChar;
                int i = Integer.parseInt(s);

                if ((!tsEntry.isRailwayFormat() && i > 12)
                        || (tsEntry.isRailwayFormat() && i > 24)) {
                    if (vChar != '0') {
                        h2.setText("0" + vChar);
                    }
                } else {
                    h2.setText("" + c + vChar);
                }
            } else {

                h2.setText("");
                // A '0' normally means midnight, as on the start side. A leading '1' is excluded
                // so that "1" then '0' can still form 10.
                if (vChar == '0' && temp.charAt(0) != '1') {
                    if (tsEntry.isRailwayFormat()) {
                        h2.setText("24");
                    } else {
                        h2.setText("12");
                        am2.setText("AM");
                        tsEntry.setMeridiem("AM");
                    }
                    m2.setText("00");

                } else {
                    // With a pending digit the two combine, so toHr '1' then 6 gives 16. With
                    // none, the single digit is written without padding, for example "5". Over the
                    // limit it restarts as 0d, and the pending digit is cleared afterwards.
                    StringBuilder sb = new StringBuilder();

                    if (toHr != ' ') {
                        sb.append(toHr);
                    }
                    sb.append(vChar);
                    int i = Integer.parseInt(sb.toString());
                    if (tsEntry.isRailwayFormat()) {
                        if (i > 24) {
                            if (vChar != '0') {
                                toHr = vChar;
                                h2.setText("0" + vChar);
                            }
                        } else {
                            h2.setText(sb.toString());
                        }
                    } else {
                        if (i > 12) {
                            if (vChar != '0') {
                                toHr = vChar;
                                h2.setText("0" + vChar);
                            }
                        } else {
                            h2.setText(sb.toString());
                        }
                    }
                    toHr = ' ';
                }
            }
            evt.consume();
        } else {

            // A one-character field becomes 0d, and the digit is remembered as the first of a
            // possible pair.
            String temp = h2.getText();
            if (temp.length() == 1) {
                toHr = vChar;
                h2.setText("0" + vChar);
            }
            evt.consume();
        }
        checkAfter();
        calculateTotalHours();
        h2.selectAll();
    }

    /**
     * Up and Down cycle the end hour exactly as h1KeyPressed does, including the 11↔12 meridiem
     * flip, then raise the end to the start if needed. Left crosses back to the start side: the
     * start minutes in railway format, AM/PM otherwise.
     */
    private void h2KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP) {
            int hour = Integer.parseInt(h2.getText());

            if (tsEntry.isRailwayFormat() && hour == 24) {
                hour = 0;
            } else if (!tsEntry.isRailwayFormat() && hour == 12) {
                hour = 0;
            }

            hour++;

            if (!tsEntry.isRailwayFormat() && hour == 12) {
                String temp = am2.getText();
                if (temp.equals("AM")) {
                    am2.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am2.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            String temp = String.valueOf(hour);
            int len = temp.length();
            if (len < 2) {
                h2.setText("0" + temp);
            } else {
                h2.setText(temp);
            }

            checkAfter();
            calculateTotalHours();
            h2.selectAll();
        } else if (code == KeyEvent.VK_DOWN) {

            int hour = Integer.parseInt(h2.getText());

            if (tsEntry.isRailwayFormat() && hour == 1) {
                hour = 25;
            } else if (!tsEntry.isRailwayFormat() && hour == 1) {
                hour = 13;
            }

            hour--;
            if (!tsEntry.isRailwayFormat() && hour == 11) {
                String temp = am2.getText();
                if (temp.equals("AM")) {
                    am2.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am2.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            String temp = String.valueOf(hour);
            int len = temp.length();
            if (len < 2) {
                h2.setText("0" + temp);
            } else {
                h2.setText(temp);
            }

            checkAfter();
            calculateTotalHours();
            h2.selectAll();
        } else if (code == KeyEvent.VK_RIGHT) {
            m2.requestFocus();
            m2.selectAll();
        } else if (code == KeyEvent.VK_LEFT) {
            if (tsEntry.isRailwayFormat()) {
                m1.requestFocus();
                m1.selectAll();
            } else {
                am1.requestFocus();
                am1.selectAll();
            }
        } else if (code == KeyEvent.VK_DELETE) {
            setTime("", false);
        } else if (code == KeyEvent.VK_LEFT) {
            evt.consume();
        }
    }

    /**
     * Steps the end minute with carry and borrow. Unlike the start side, the wrap is written
     * directly: 12 (or 24 in railway) carries to 1, and 1 borrows back to 12 (or 24). Every change
     * is followed by the end-before-start check and a recompute.
     */
    private void m2KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP) {
            int _min = Integer.parseInt(m2.getText());
            int hour = Integer.parseInt(h2.getText());

            if (_min == 59) {
                _min = -1;
                if (!tsEntry.isRailwayFormat() && hour == 12) {
                    hour = 1;
                } else if (tsEntry.isRailwayFormat() && hour == 24) {
                    hour = 1;
                } else {
                    hour++;
                }

                String hr = String.valueOf(hour);
                int len = hr.length();
                if (len < 2) {
                    h2.setText("0" + hr);
                } else {
                    h2.setText(hr);
                }
            }

            _min++;

            // As on the start side, only the carry that lands on 12:00 flips the meridiem, so
            // 11:59 AM up becomes 12:00 PM.
            if (!tsEntry.isRailwayFormat() && hour == 12 && _min == 0) {
                String temp = am2.getText();
                if (temp.equals("AM")) {
                    am2.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am2.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
            }

            if (_min <= 9) {
                m2.setText("0" + _min);
            } else {
                m2.setText(String.valueOf(_min));
            }

            checkAfter();
            calculateTotalHours();
            m2.selectAll();
        } else if (code == KeyEvent.VK_DOWN) {
            int _min = Integer.parseInt(m2.getText());
            int hour = Integer.parseInt(h2.getText());

            if (_min == 0) {
                _min = 60;
            }
            _min--;
            if (_min == 59) {
                if (!tsEntry.isRailwayFormat() && hour == 1) {
                    hour = 12;
                } else if (tsEntry.isRailwayFormat() && hour == 1) {
                    hour = 24;
                } else {
                    hour--;
                }

                // The flip sits inside the borrow block, so only 12:00 down to 11:59 changes the
                // meridiem, and 01:00 down to 12:59 keeps it.
                if (!tsEntry.isRailwayFormat() && hour == 11) {
                    String temp = am2.getText();
                    if (temp.equals("AM")) {
                        am2.setText("PM");
                        tsEntry.setMeridiem("PM");
                    } else {
                        am2.setText("AM");
                        tsEntry.setMeridiem("AM");
                    }
                }

                String hr = String.valueOf(hour);
                int len = hr.length();
                if (len < 2) {
                    h2.setText("0" + hr);
                } else {
                    h2.setText(hr);
                }
            }

            if (_min <= 9) {
                m2.setText("0" + _min);
            } else {
                m2.setText(String.valueOf(_min));
            }

            checkAfter();
            calculateTotalHours();
            m2.selectAll();
        } else if (code == KeyEvent.VK_LEFT) {
            h2.requestFocus();
            h2.selectAll();
        } else if (code == KeyEvent.VK_RIGHT) {
            // The end minute is the last field in railway format, so Right is consumed instead of
            // moving focus.
            if (tsEntry.isRailwayFormat()) {
                evt.consume();
            } else {
                am2.requestFocus();
                am2.selectAll();
            }
        } else if (code == KeyEvent.VK_DELETE) {
            setTime("", false);
        }
    }

    /**
     * End-minute digit entry. toMin keeps the previous digit, so digits pair up even after the
     * field is full. From "00": type 4 gives "04", type 5 gives "45", type 3 pairs 5 and 3 into
     * "53", type 2 gives "02", type 7 gives "27". A pair over 59 restarts as 0d.
     */
    private void m2KeyTyped(java.awt.event.KeyEvent evt) {
        char vChar = evt.getKeyChar();

        if (!Character.isDigit(vChar)) {
            evt.consume();
            return;
        }

        int len = m2.getText().trim().length();
        if (len >= 2) {
            String temp = m2.getText();
            if (temp.charAt(0) == '0') {
                toMin = vChar;
                char c = temp.charAt(1);
                String s = "" + c + vChar;
                int i = Integer.parseInt(s);
                if (i > 59) {
                    m2.setText("0" + vChar);
                } else {
                    m2.setText("" + c + vChar);
                }
            } else {
                m2.setText("");
                if (toMin == ' ') {
                    toMin = vChar;
                    m2.setText("0" + vChar);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(toMin);
                    sb.append(vChar);
                    int i = Integer.parseInt(sb.toString());
                    if (i > 59) {
                        m2.setText("0" + vChar);
                    } else {
                        m2.setText(sb.toString());
                    }
                    toMin = ' ';
                }
            }
            evt.consume();
        } else {
            // A short field also sets toMin, so the next digit typed after the pad can pair with
            // this one.
            toMin = vChar;
            String temp = m2.getText();
            if (temp.length() == 1) {
                m2.setText("0" + vChar);
            }
            evt.consume();
        }

        checkAfter();
        calculateTotalHours();
        m2.selectAll();
    }

    private void h2FocusGained(java.awt.event.FocusEvent evt) {
        h2.selectAll();
    }

    /**
     * Dropping the pending digit on focus loss means that after the user leaves, the next digit
     * typed starts a new hour instead of pairing with an old one.
     */
    private void h2FocusLost(java.awt.event.FocusEvent evt) {
        toHr = ' ';
        h2.setCaretPosition(h2.getText().length());
    }

    /**
     * The end-side version of the AM/PM handler, with the end-before-start check after each
     * change. For example, start 02:00 PM and end 03:00 PM, then press A: the end becomes 03:00
     * AM, is earlier, and is raised to 02:00 PM. Right is consumed because this is the last field.
     */
    private void am2KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        switch (code) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                if (am2.getText().equals("AM")) {
                    am2.setText("PM");
                    tsEntry.setMeridiem("PM");
                } else {
                    am2.setText("AM");
                    tsEntry.setMeridiem("AM");
                }
                checkAfter();
                calculateTotalHours();
                am2.selectAll();
                break;
            case KeyEvent.VK_A:
                tsEntry.setMeridiem("AM");
                am2.setText("AM");
                checkAfter();
                calculateTotalHours();
                am2.selectAll();
                break;
            case KeyEvent.VK_P:
                tsEntry.setMeridiem("PM");
                am2.setText("PM");
                checkAfter();
                calculateTotalHours();
                am2.selectAll();
                break;
            case KeyEvent.VK_LEFT:
                m2.requestFocus();
                m2.selectAll();
                break;
            case KeyEvent.VK_RIGHT:
                evt.consume();
                break;
            case KeyEvent.VK_DELETE:
                setTime("", false);
                break;
        }
    }

    private void m2FocusGained(java.awt.event.FocusEvent evt) {
        m2.selectAll();
    }

    private void m2FocusLost(java.awt.event.FocusEvent evt) {
        toMin = ' ';
        m2.setCaretPosition(m2.getText().length());
    }

    private void am2FocusGained(java.awt.event.FocusEvent evt) {
        am2.selectAll();
    }

    private void am2FocusLost(java.awt.event.FocusEvent evt) {
        am2.setCaretPosition(am2.getText().length());
    }

    private void am2KeyTyped(java.awt.event.KeyEvent evt) {
        evt.consume();
    }

    /**
     * Asks the entry for a new time detail when the end placeholder gains focus while the start
     * placeholder holds text. setTime("", true) empties that text, so a cleared start does not
     * trigger it.
     */
    private void tf2FocusGained(java.awt.event.FocusEvent evt) {
        if (!tf1.getText().equals("")) {
            tsEntry.addNewTimeDetail();
        }
    }

    /**
     * When the end placeholder is hidden, because an end time exists or progress hid it, focusing
     * the start placeholder asks the entry for a new detail. In every case it then has the entry
     * refresh its future-time highlighting.
     */
    private void tf1FocusGained(java.awt.event.FocusEvent evt) {
        if (!tf2.isVisible()) {
            tsEntry.addNewTimeDetail();
        }
        tsEntry.setFutureTime();
    }

    /**
     * Acts only on the left mouse button. The warning flags and the highlight are cleared before
     * the entry is asked to remove the detail identified by index and localDetailId.
     */
    private void deleteMouseClicked(java.awt.event.MouseEvent evt) {
        if ((evt.getModifiers() & java.awt.event.InputEvent.BUTTON1_MASK) != 0) {
            startFuture = false;
            endFuture = false;
            this.setOpaque(false);
            this.setBackground(Color.white);
            tsEntry.deleteTimeDetail(index, localDetailId);
        }
    }


    /**
     * Up opens the start at 12:00 and leaves the AM/PM text as it was, "AM" by default. The total
     * is not recomputed here. Right jumps to the end side.
     */
    private void tf1KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP) {
            tf1.setVisible(false);
            h1.setVisible(true);
            m1.setVisible(true);
            if (!tsEntry.isRailwayFormat()) {
                am1.setVisible(true);
            }
            sep1.setVisible(true);
            delete.setVisible(true);
            h1.setText("12");
            m1.setText("00");

            h1.requestFocus();
            h1.selectAll();
        } else if (code == KeyEvent.VK_RIGHT) {
            if (tf2.isVisible()) {
                tf2.requestFocus();
            } else {
                h2.selectAll();
                h2.requestFocus();
            }
        }
    }

    /**
     * Left jumps back to the start side: its placeholder if that is showing, otherwise the AM/PM
     * field with its text selected.
     */
    private void tf2KeyPressed(java.awt.event.KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_LEFT) {
            if (tf1.isVisible()) {
                tf1.requestFocus();
            } else {
                am1.selectAll();
                am1.requestFocus();
            }
        }
    }

    /**
     * Each side switches between a placeholder (tf1, tf2) and split hour, minute and AM/PM fields
     * with a colon label between them. totalHour shows the computed duration, and delete is the
     * clickable removal icon.
     */
    private javax.swing.JTextField am1;
    private javax.swing.JTextField am2;
    private javax.swing.JLabel delete;
    private javax.swing.JTextField h1;
    private javax.swing.JTextField h2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextField m1;
    private javax.swing.JTextField m2;
    private javax.swing.JLabel sep1;
    private javax.swing.JLabel sep2;
    private javax.swing.JTextField tf1;
    private javax.swing.JTextField tf2;
    private javax.swing.JLabel totalHour;
}
