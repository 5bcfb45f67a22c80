/*
 * Declares the singleton graph built from AppModule, NetModule and NullNetModule, whose only entry
 * point fills a BaseActivity.
 */
package co.normelia.android.di;

import co.normelia.android.activities.BaseActivity;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = {AppModule.class, NetModule.class, NullNetModule.class})
@Singleton
public interface NetComponent {
    void inject (BaseActivity baseActivity);
}
