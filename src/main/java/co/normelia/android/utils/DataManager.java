/*
 * Singleton that holds an injected Context, ApiCalls client and SessionStore; it has no methods of
 * its own.
 */
package co.normelia.android.utils;

import android.content.Context;

import co.normelia.android.stores.SessionStore;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DataManager {

    @Inject
    Context mContext;

    @Inject
    ApiCalls mApiCalls;

    @Inject
    SessionStore sessionStore;

    @Inject
    public DataManager() {
    }
}
