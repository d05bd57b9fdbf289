package OutputView;

import java.awt.EventQueue;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * OutputTime is the MAIN application.
 * The mForm is the application form.
 */

public class OutputTime
{
    public static MainForm mForm;
    /**
     * Both files sit in the user's home directory, so the single-instance rule applies per user.
     */
    private static final String LOCK = System.getProperty("user.home") + File.separator + "OutputTime.lock";
    public static final String PIPE = System.getProperty("user.home") + File.separator + "OutputTime.pipe";
    private static FileLock fileLock;

    public static void main(String[] arg)
    {
        new OutputTime().load();
    }
    
    private void load()
    {
        // Runs before any UI is built, so a second instance exits without showing a form.
        singleInstance();
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                mForm = new MainForm();
                if (mForm.isTraySupport())
                {
                    // With tray support, closing the window only hides it and the process keeps
                    // running.
                    mForm.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                }
                int x = mForm.getFormXPosition();
                int y = mForm.getFormYPosition();
                // A negative saved position is clamped to 0.
                if(x < 0)
                {
                    x= 0;
                }
                if(y < 0)
                {
                    y= 0;
                }
                mForm.setFormSize(x, y, 420, 580, 420, 580);
                mForm.setVisible(true);
            }
        });
    }
    
    /** Checks whether an application is running or not*/
    private static void singleInstance()
    {
        // If the lock file cannot be opened, the check is skipped and the application starts.
        try
        {
            // The lock stays in a static field, so its channel is never closed or collected and the
            // lock is held until this process exits.
            FileChannel lockChannel = new RandomAccessFile(LOCK, "rw").getChannel(); //Creates/Opens a FileChannel 
            fileLock = null;
            try
            {
                // tryLock returns null when another process holds the lock. An exception here also
                // counts as not locked.
                fileLock = lockChannel.tryLock(); //Locks the FileChannel 
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            //The first running instance holds the lock on the LOCK file.
            //When another instance cannot get the lock, it writes a byte value of 1 into PIPE,
            //closes the channel and exits.
            if (fileLock == null || !fileLock.isValid())
            {
                JOptionPane.showMessageDialog(null, "OutputTime already running!");
                FileChannel pipeChannel = null;
                try
                {
                    pipeChannel = new RandomAccessFile(PIPE, "rw").getChannel();
                    // The signal is byte 0 of a one-byte mapped PIPE file, set to 1 and forced to
                    // disk.
                    MappedByteBuffer bb = pipeChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1);
                    bb.put(0, (byte) 1);
                    bb.force();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
                finally
                {
                    if (pipeChannel != null)
                    {
                        try
                        {
                            pipeChannel.close();
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                }
                System.exit(0);
            }
        }
        catch (Exception e)
        {
           
        }
    }
}
