/*
 * Builds a second Retrofit stack for NullApiCalls whose Gson differs from NetModule's. It reads
 * and writes only fields marked @Expose, and it writes null fields as JSON null instead of
 * dropping them. The Gson and the Retrofit carry @Named qualifiers so they sit beside NetModule's
 * unqualified ones. The OkHttpClient is the shared unqualified one.
 */
package co.normelia.android.di;

import android.util.Log;

import co.normelia.android.utils.HostSelectionInterceptor;
import co.normelia.android.utils.NullApiCalls;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class NullNetModule {
    @Inject
    String mBaseUrl;
    @Inject HostSelectionInterceptor hostSelectionInterceptor;

    public NullNetModule( String baseUrl, HostSelectionInterceptor hostSelectionInterceptor) {
        this.mBaseUrl = baseUrl;
        this.hostSelectionInterceptor = hostSelectionInterceptor;
    }

    @Provides @Named("nullGson") @Singleton
    Gson gson () {
        // Logs each time the Gson is built, which the singleton scope limits to once per
        // component.
        Log.d("PROVIDE_NULL_GSON","Fired.");
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();
    }
    
    @Provides @Named("provideNullRetrofit") @Singleton
    Retrofit provideRetrofit(@Named("nullGson")Gson gson, OkHttpClient client) {
        // Unlike NetModule there is no scalars converter, so a String body is encoded by Gson as a
        // quoted JSON string rather than sent as it is.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(mBaseUrl)
                .client(client)
                .build();
    }

    @Provides @Singleton
    NullApiCalls provideApiUtils(@Named("provideNullRetrofit") Retrofit retrofit) {
        return retrofit.create(NullApiCalls.class);
    }
}
