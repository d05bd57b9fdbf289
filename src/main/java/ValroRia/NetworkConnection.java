/*
 * Checks reachability in the background: run opens and reads the controller's domain URL and
 * reports true to the controller only if that raises no exception, false otherwise.
 */
package ValroRia;

import OutputController.ProcessInterface;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This will check the network connectivity.
 */

public class NetworkConnection extends Thread
{
    private boolean connected = false;
    private final ProcessInterface otInstance;

    public NetworkConnection(ProcessInterface otInstance)
    {
        this.otInstance = otInstance;
    }

    public void startProcess()
    {
        // The object is run inside a new wrapping Thread rather than started itself.
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run()
    {
        // Reset first so each run reports only its own attempt.
        connected = false;
        try
        {
            URL url = new URL(otInstance.getOutputDomain());
            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
            urlConnect.getContent();
            urlConnect.disconnect();
            connected = true;
        }
        catch (Exception e)
        {
            
        }
        
        otInstance.setNetConnectionStatus(connected);

    }
}
