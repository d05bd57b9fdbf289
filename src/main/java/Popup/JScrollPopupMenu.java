package Popup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu at most MAX_HEIGHT tall whose items scroll, by the mouse wheel or by the bar drawn
 * along its right edge, when they are taller than that. The items stay its only children, in the
 * order they were added: the bar is painted, not added.
 */
public class JScrollPopupMenu extends JPopupMenu{

    private static final int MAX_HEIGHT = 300;
    private static final int BAR_WIDTH = 8;
    private int scrollValue = 0;
    private int dragOffset = -1;

    /**
     * keepInvokerFocus true makes the popup unfocusable, so the text field it lists suggestions
     * for keeps the focus while the user types; the project and task type popups pass false, as
     * their own search field takes the focus.
     */
    public JScrollPopupMenu(boolean keepInvokerFocus){
        setFocusable(!keepInvokerFocus);
        setLayout(new ScrollLayout());
        MouseAdapter barListener = new MouseAdapter(){
            @Override
            public void mouseWheelMoved(MouseWheelEvent me){
                setScrollValue(scrollValue + me.getWheelRotation() * 23);
            }

            @Override
            public void mousePressed(MouseEvent me){
                if (isScrolling() && me.getX() >= getWidth() - getInsets().right - BAR_WIDTH){
                    int[] thumb = getThumb();
                    if (me.getY() < thumb[0] || me.getY() > thumb[0] + thumb[1]){
                        setScrollValue(toScrollValue(me.getY() - thumb[1] / 2));
                        thumb = getThumb();
                    }
                    dragOffset = me.getY() - thumb[0];
                }
            }

            @Override
            public void mouseDragged(MouseEvent me){
                if (dragOffset >= 0){
                    setScrollValue(toScrollValue(me.getY() - dragOffset));
                }
            }

            @Override
            public void mouseReleased(MouseEvent me){
                dragOffset = -1;
            }
        };
        addMouseListener(barListener);
        addMouseMotionListener(barListener);
        addMouseWheelListener(barListener);
    }

    /**
     * Scrolls the items to pos pixels from the top. The popups pass 13 for each item above the
     * armed one, which falls behind items of more than 13 px, so an armed item still out of view
     * is then scrolled just into view.
     */
    public void setScrollValue(int pos){
        scrollValue = pos;
        for (Component c : getComponents()){
            if (c instanceof JMenuItem && ((JMenuItem) c).isArmed()){
                int top = getContentTop(c);
                int view = getViewHeight();
                if (top + c.getPreferredSize().height > scrollValue + view){
                    scrollValue = top + c.getPreferredSize().height - view;
                }
                if (top < scrollValue){
                    scrollValue = top;
                }
            }
        }
        revalidate();
        repaint();
    }

    /**
     * The callers size the popup to all of its items; the height is capped here.
     */
    @Override
    public void setPopupSize(Dimension d){
        super.setPopupSize(new Dimension(d.width, Math.min(d.height, MAX_HEIGHT)));
    }

    @Override
    protected void paintChildren(Graphics g){
        super.paintChildren(g);
        if (isScrolling()){
            int x = getWidth() - getInsets().right - BAR_WIDTH;
            int[] thumb = getThumb();
            g.setColor(new Color(238, 238, 238));
            g.fillRect(x, getInsets().top, BAR_WIDTH, getViewHeight());
            g.setColor(Color.gray);
            g.fillRect(x + 1, thumb[0], BAR_WIDTH - 2, thumb[1]);
        }
    }

    private int getContentHeight(){
        return getContentTop(null);
    }

    /** The child's offset from the top of the items; null gives their whole height. */
    private int getContentTop(Component child){
        int top = 0;
        for (Component c : getComponents()){
            if (c == child){
                break;
            }
            top += c.getPreferredSize().height;
        }
        return top;
    }

    private int getViewHeight(){
        Insets in = getInsets();
        return getHeight() - in.top - in.bottom;
    }

    private boolean isScrolling(){
        return getViewHeight() > 0 && getContentHeight() > getViewHeight();
    }

    /** The thumb's top and height in pixels. */
    private int[] getThumb(){
        int view = getViewHeight();
        int content = getContentHeight();
        int height = Math.max(20, view * view / content);
        int top = getInsets().top + (view - height) * scrollValue / Math.max(1, getMaxScroll());
        return new int[]{top, height};
    }

    private int getMaxScroll(){
        return Math.max(0, getContentHeight() - getViewHeight());
    }

    private int toScrollValue(int thumbTop){
        int[] thumb = getThumb();
        int track = getViewHeight() - thumb[1];
        return track <= 0 ? 0 : (thumbTop - getInsets().top) * getMaxScroll() / track;
    }

    /**
     * Stacks the children at their preferred heights across the full width, less the bar while
     * they overflow, shifted up by the scroll value.
     */
    private class ScrollLayout implements LayoutManager{
        @Override
        public void addLayoutComponent(String name, Component comp){ }

        @Override
        public void removeLayoutComponent(Component comp){ }

        @Override
        public Dimension preferredLayoutSize(Container parent){
            Insets in = parent.getInsets();
            int width = 0;
            for (Component c : parent.getComponents()){
                width = Math.max(width, c.getPreferredSize().width);
            }
            int height = getContentHeight();
            if (height + in.top + in.bottom > MAX_HEIGHT){
                width += BAR_WIDTH;
            }
            return new Dimension(width + in.left + in.right,
                Math.min(MAX_HEIGHT, height + in.top + in.bottom));
        }

        @Override
        public Dimension minimumLayoutSize(Container parent){
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent){
            Insets in = parent.getInsets();
            scrollValue = Math.max(0, Math.min(scrollValue, getMaxScroll()));
            int width = parent.getWidth() - in.left - in.right;
            if (isScrolling()){
                width -= BAR_WIDTH;
            }
            int y = in.top - scrollValue;
            for (Component c : parent.getComponents()){
                int height = c.getPreferredSize().height;
                c.setBounds(in.left, y, width, height);
                y += height;
            }
        }
    }
}
