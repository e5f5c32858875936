package sample;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The program's one shared HTTP client. It holds one connection, so each response must be read
 * to its end or its request aborted before the next request is sent.
 */
public class CloudHttpClient {
    private static DefaultHttpClient mHttpClient = null;

    /**
     * Makes the client on first use and returns the same one after that.
     */
    public static synchronized DefaultHttpClient getHttpClient() {
        if (null == mHttpClient) {
            mHttpClient = new DefaultHttpClient();
        }
        return mHttpClient;
    }
}
