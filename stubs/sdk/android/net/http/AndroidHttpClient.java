// Plain stand-in for android.net.http.AndroidHttpClient, which was removed from the Android SDK
// after API 22 and is not served by the registries here. Requests really are executed: they are
// handed on to an Apache HttpClient 4.5 built with the given user agent, 60 s connect and socket
// timeouts, and redirects left to the caller, as the platform class did.
package android.net.http;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

public final class AndroidHttpClient {

    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();
        // Plain http only: HttpClient's TLS socket factory can't load beside the platform's old
        // org.apache.http classes that Robolectric's android-all still holds.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(connections)
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .disableRedirectHandling()
                .build();
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /** Releases the connections; any response not yet read becomes unusable. */
    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            Log.w("AndroidHttpClient", "close failed", e);
        }
    }
}
