package co.normelia.android.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the application, its context and the app's default SharedPreferences file, which the
 * push service reads by name too.
 */
@dagger.Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides @Singleton
    Application providesApplication() {
        return application;
    }

    @Provides @Singleton
    Context providesContext() {
        return application;
    }

    @Provides @Singleton
    SharedPreferences providesSharePreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
