/*
 * Supplies the network stack and the app-wide rxflux Dispatcher and SubscriptionManager. The stack
 * is a 10 MiB disk cache, a lenient snake_case Gson, an OkHttpClient limited to one bundled root
 * certificate, a Retrofit built on these, and the ApiCalls proxy. Its providers form a chain:
 * Application to Cache to OkHttpClient to Retrofit to ApiCalls. The shared context field is set
 * only inside provideOkHttpCache. Because provideOkHttpClient takes the Cache, the component
 * builds the cache first. The client's error toast, its debuggable check and getCertificate all
 * depend on that ordering.
 */
package co.normelia.android.di;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.utils.ApiCalls;
import co.normelia.android.utils.HostSelectionInterceptor;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.Provides;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@dagger.Module
public class NetModule {
    @Inject
    String mBaseUrl;
    @Inject HostSelectionInterceptor hostSelectionInterceptor;
    /**
     * Null until provideOkHttpCache runs; provideWifiManager and getCertificate need it to have
     * run first.
     */
    Context context;

    public NetModule( String baseUrl, HostSelectionInterceptor hostSelectionInterceptor) {
        mBaseUrl = baseUrl;
        this.hostSelectionInterceptor = hostSelectionInterceptor;
    }

    @Provides @Singleton
    Cache provideOkHttpCache(Application application) {
        this.context = application;
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most OkHttp keeps under the app's cache
        // directory.
        int cacheSize = 10 * 1024 * 1024;
        return new Cache(application.getCacheDir(), cacheSize);
    }

    @Provides @Singleton
    Gson provideGson() {
        // Lenient parsing accepts loosely formed JSON. The naming policy maps a Java field such as
        // deliveryDate to delivery_date in both directions.
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    @Provides @Singleton
    OkHttpClient provideOkHttpClient(Cache cache) {
        SSLContext sslContext=null;
        try {
            String certificateAssetName ="SHA_2RootUSERTrustRSACertificationAuthority.crt";

            // Loading with a null stream yields an empty store. It then holds only the asset
            // certificate under alias "ca", so the resulting trust managers accept only server
            // chains that end at that certificate, not the platform's default roots.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            trustStore.setCertificateEntry("ca", getCertificate(certificateAssetName, null));

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            // Any failure shows its message in a long toast and then throws, so no client is built
            // without the custom socket factory.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            throw new IllegalStateException("TLS setup failed", e);
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, headers included; debuggable builds
        // only.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);

        // Interceptors run in the order they are added, so logging sees each request after the
        // host selection interceptor has handled it. callTimeout bounds the whole call at one
        // minute, even when a slow trickle of bytes keeps the read timeout from firing.
        return new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory())
                .cache(cache)
                .addInterceptor(hostSelectionInterceptor)
                .connectTimeout(1,TimeUnit.MINUTES)
                .readTimeout(1,TimeUnit.MINUTES)
                .writeTimeout(1,TimeUnit.MINUTES)
                .callTimeout(1,TimeUnit.MINUTES)
                .addInterceptor(logging)
                .build();
    }

    @Provides @Singleton
    Retrofit provideRetrofit(Gson gson, OkHttpClient client) {
        // Retrofit asks converter factories in the order added, so the scalars converter claims
        // String and primitive bodies before Gson sees them, and every other type falls through to
        // Gson.
        return new Retrofit.Builder()
                // String bodies, such as the XML sent to the gate device, go as they are.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(mBaseUrl)
                .client(client)
                .build();
    }

    @Provides @Singleton
    WifiManager provideWifiManager() {
        // Reads the context field, so it works only after provideOkHttpCache has set it.
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Provides @Singleton
    ApiCalls provideApiUtils(Retrofit retrofit) {
        // Creates a dynamic proxy whose annotated methods become HTTP calls resolved against
        // mBaseUrl.
        return retrofit.create(ApiCalls.class);
    }

    // Loads an X.509 certificate from the app's assets; the stream argument is not used.
    private Certificate getCertificate(String name, InputStream is) {
        Certificate ca = null;
        try {
            // On a missing asset or an unreadable certificate it logs under MAKE_CERT and returns
            // null.
            BufferedInputStream bis = new BufferedInputStream(context.getAssets().open(name));
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(bis);
        } catch (IOException | CertificateException e) {
            Log.e("MAKE_CERT", e.getMessage());
        }
        return ca;
    }

    @Provides @Singleton
    Dispatcher providesDispatcher() {
        // Taken from the application singleton's RxFlux, so stores and action creators post to the
        // same dispatcher as the rest of the app.
        return NormeLiaApplication.getInstance().getRxFlux().getDispatcher();
    }

    @Provides @Singleton
    SubscriptionManager providesSubcriptionManager() {
        return NormeLiaApplication.getInstance().getRxFlux().getSubscriptionManager();
    }
}
