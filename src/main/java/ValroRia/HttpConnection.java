package ValroRia;

import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;

/**
 * Sends the requests of OutputRequest and OutputProcess. The header value is the session token
 * and goes out as the Authorization header, or not at all while it is empty (at sign-in). A reply's
 * body comes back whatever its status. A timeout gives "Connection Timeout", any other failure the
 * exception's message, which for an unknown host is the host name.
 */
public class HttpConnection
{
    private static final int TIMEOUT = 10000;

    public String httpGetRequest(String url, String header, OutputRequest request)
    {
        try
        {
            return send(new HttpGet(url), header);
        }
        catch (Exception e)
        {
            return failure(e);
        }
    }

    /**
     * A failure comes back as "ERROR: " and its message: the sync reply handler then releases the
     * sync lock, which it keeps for a bare domain name or "Connection Timeout".
     */
    public String httpJsonRequest(String url, JSONArray ja, String header, OutputRequest request)
    {
        try
        {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(ja.toJSONString(), ContentType.APPLICATION_JSON));
            return send(post, header);
        }
        catch (Exception e)
        {
            return "ERROR: " + failure(e);
        }
    }

    /**
     * The body is read into memory, so the caller can read it after the connection is closed.
     * Returns null on failure.
     */
    public HttpResponse httpPhotoRequest(String url, String header, OutputRequest request)
    {
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(prepare(new HttpGet(url), header)))
        {
            if (response.getEntity() != null)
            {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** Form POST. */
    public String httpRequest(String url, List<NameValuePair> nameValuePairs, String header, OutputRequest request)
    {
        try
        {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8));
            return send(post, header);
        }
        catch (Exception e)
        {
            return failure(e);
        }
    }

    /** Form POST on the caller's thread; never returns null. */
    public String httpPostRequest(String url, List<NameValuePair> nameValuePairs, String token)
    {
        return httpRequest(url, nameValuePairs, token, null);
    }

    private String send(HttpRequestBase request, String header) throws Exception
    {
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(prepare(request, header)))
        {
            HttpEntity entity = response.getEntity();
            return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        }
    }

    /** Timeouts, the Authorization header and, once SystemProxy has found one, the proxy. */
    private HttpRequestBase prepare(HttpRequestBase request, String header)
    {
        RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT);
        if (SystemProxy.isExist)
        {
            config.setProxy(new HttpHost(SystemProxy.proxyAddress, SystemProxy.proxyPort));
        }
        request.setConfig(config.build());
        if (header != null && !header.isEmpty())
        {
            request.setHeader("Authorization", header);
        }
        return request;
    }

    private String failure(Exception e)
    {
        if (e instanceof InterruptedIOException)
        {
            return "Connection Timeout";
        }
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
