package co.normelia.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.normelia.android.utils.HostSelectionInterceptor;
import co.normelia.android.utils.TimeZoneServiceKt;
import co.normelia.standin.ApiServer;
import co.normelia.standin.PusherServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The stand-ins that the tests run the app against, started once per JVM on loopback, and the
 * settings that point the app at them.
 */
public final class StandIns {
    public static final ApiServer API = new ApiServer().start();
    public static final PusherServer PUSHER = new PusherServer().start();

    static {
        // Retrofit delivers callbacks on the main thread, as on a phone, only when it finds
        // "Dalvik"; OkHttp must not see it (it would look for Android's TLS classes), so OkHttp's
        // platform is settled first and the name is restored after Retrofit's.
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        API.setEventPublisher(PUSHER);
        System.setProperty(HostSelectionInterceptor.API_URL_PROPERTY, API.baseUrl());
        System.setProperty(NormeLiaApplication.PUSHER_URL_PROPERTY, "ws://127.0.0.1:" + PUSHER.port());
        System.setProperty("normelia.device.host", API.baseUrl().substring("http://".length()));
        System.setProperty(TimeZoneServiceKt.GOOGLE_URL_PROPERTY, API.baseUrl());
    }

    private StandIns() {
    }

    /**
     * Stores a signed-in session the way PersistService does, in a process that has not loaded
     * the configuration yet (each test gets a new application, but static state stays).
     */
    public static void signIn(String accessToken) {
        NormeLiaApplication.setInitialized(false);
        prefs().edit().putString("accessToken", accessToken).putString("confirmedAt", "2026-01-01T00:00:00Z").commit();
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("co.normelia.android_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until the condition holds, for at most thirty seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * While open, the app's API requests go to this loopback server instead, which answers each
     * with one status and no body (0: drops the connection unanswered) and counts them.
     */
    public static final class FailingServer implements AutoCloseable {
        public final AtomicInteger requests = new AtomicInteger();
        private final HttpServer server;

        public FailingServer(int status) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                if (status > 0) exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
            System.setProperty(HostSelectionInterceptor.API_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        }

        @Override
        public void close() {
            System.setProperty(HostSelectionInterceptor.API_URL_PROPERTY, API.baseUrl());
            server.stop(0);
        }
    }
}
