package co.normelia.android.utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites every request of both Retrofit clients: the API version in the path ("/api/v1/" or
 * "/api/v2/") and, once setHost was called, the host of the server that PersistService names.
 * The system property {@value #API_URL_PROPERTY} (a base URL such as http://127.0.0.1:8080), when
 * set, points all of them at that server instead.
 */
public class HostSelectionInterceptor implements Interceptor {
    public static final String API_URL_PROPERTY = "normelia.api.url";

    private volatile String host;
    private volatile int version = 1;

    public void setHost(String host) {
        this.host = host;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder()
                .encodedPath(url.encodedPath().replaceFirst("^/api/v\\d+/", "/api/v" + version + "/"));
        if (host != null) {
            builder.host(host);
        }
        String override = System.getProperty(API_URL_PROPERTY);
        HttpUrl server = override == null ? null : HttpUrl.parse(override);
        if (server != null) {
            builder.scheme(server.scheme()).host(server.host()).port(server.port());
        }
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }
}
