/*
 * Looks up the system proxy for an HTTP address with the ProxySearch library, using the default
 * strategies plus the browser's settings, and leaves the result in public static fields for other
 * code to read.
 */
package ValroRia;

import com.github.markusbernhardt.proxy.ProxySearch;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * System proxy finder. 
 */

public class SystemProxy
{
    public static boolean isExist = false;
    public static String proxyAddress;
    public static int proxyPort;
    public static boolean oneTimeExecuteFlag = false;
             
    public SystemProxy()
    {
        
    }

    /** Find the system proxy*/
    public void setProxy()
    {
        try
        {
            // Set before the search, so it reads true even when the lookup throws.
            oneTimeExecuteFlag = true;
            System.setProperty("java.net.useSystemProxies", "true");
            ProxySearch ps = ProxySearch.getDefaultProxySearch();
            ps.addStrategy(ProxySearch.Strategy.BROWSER);
            // Set cacheSize to 32 and cacheTime to 5 minutes
            ps.setPacCacheSettings(32, 5 * 60 * 1000, com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector.CacheScope.CACHE_SCOPE_URL);
            List l = ps.getProxySelector().select(new URI("http://www.sample-host.example/"));
            Iterator iter = l.iterator();
            while (iter.hasNext())
            {
                java.net.Proxy proxy = (java.net.Proxy) iter.next();

                InetSocketAddress addr = (InetSocketAddress) proxy.address();

                // Entries for a direct connection have no address and are skipped; with several
                // proxies the last one with an address wins.
                if (addr != null)
                {
                    isExist = true;
                    proxyAddress = addr.getHostName();
                    proxyPort = addr.getPort();
                }

            }
        }
        catch (Exception e)
        {
            // A failure is only printed; the static fields keep any earlier values.
            e.printStackTrace();
        }
    }
}
