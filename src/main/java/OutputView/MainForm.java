/*
 * Builds the main window around a MainPanel and the OutputProcess controller, opens on the login
 * view, and reports the window's position and size to the panel and controller as it moves or
 * resizes. Start position and tray support are read from the controller. Once the window is shown,
 * a one-second Swing timer polls the shared pipe file so a later launch can bring this window
 * forward.
 */
package OutputView;

import GUI.TSFrame;

import OutputController.OutputProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.ImageIcon;
import javax.swing.Timer;

public class MainForm extends TSFrame implements ComponentListener
{
    private MainPanel pnlMain;
    private OutputProcess optProcess;

    MainForm()
    {
        super("Output Time");
        ImageIcon img = new ImageIcon(getClass().getResource("/Image/ot-logo-16.png"));
        setIconImage(img.getImage());
        pnlMain = new MainPanel();
        // The controller gets the panel here and the panel gets the controller at
        // setOutputProcess, so each refers to the other before showLogin runs.
        optProcess = new OutputProcess(pnlMain);
        String temp = optProcess.getCompanyName();
        // A blank name such as "  " keeps the plain "Output Time" title.
        if(!temp.trim().equals(""))
        {
            this.setTitle(optProcess.getCompanyName() + " Output Time");
        }
        pnlMain.setOutputProcess(optProcess);
        pnlMain.showLogin();
        setContentComponent(pnlMain);
        addComponentListener(this);
        pnlMain.setCalendarControl();
    }

    protected int getFormXPosition()
    {
        return optProcess.getFormXPosition();
    }

    protected int getFormYPosition()
    {
        return optProcess.getFormYPosition();
    }

    protected boolean isTraySupport()
    {
        return optProcess.isTraySupport();
    }

    @Override
    public void componentHidden(ComponentEvent ce)
    {
    }

    /**
     * Once a second, reads byte 0 of OutputTime.PIPE, where a second launch writes 1: the byte goes
     * back to 0 and this window comes up.
     */
    private final Timer pipeTimer = new Timer(1000, new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The channel is opened and closed on each tick; any failure is ignored and the check
            // repeats a second later.
            try (FileChannel pipeChannel = new RandomAccessFile(OutputTime.PIPE, "rw").getChannel())
            {
                MappedByteBuffer bb = pipeChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1);
                if (bb.get(0) == 1)
                {
                    bb.put(0, (byte) 0);
                    bb.force();
                    optProcess.showMainForm();
                }
            }
            catch (Exception e)
            {
            }
        }
    });

    @Override
    public void componentShown(ComponentEvent ce)
    {
        // componentShown fires whenever the window becomes visible again, so this check keeps a
        // single timer.
        if (!pipeTimer.isRunning())
        {
            pipeTimer.start();
        }
    }

    @Override
    public void componentMoved(ComponentEvent ce)
    {
        int x = this.getX();
        int y = this.getY();
        pnlMain.formX = x;
        pnlMain.formY = y;
        optProcess.setFormPosition(x, y);
    }

    @Override
    public void componentResized(ComponentEvent ce)
    {
        pnlMain.componentResize(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }
}
