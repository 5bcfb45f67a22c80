package com.garnolix.androidsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // One private preference file is shared by every store instance, so client ids and created
        // flags persist across app restarts.
        prefs = context.getSharedPreferences("GarnoLixSharedPreferencesStore", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored client id, or generates and saves a random one on first call so later
     * calls return the same id.
     */
    public UUID loadClientId() {
        String id = prefs.getString("clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes asynchronously; the id is returned before the disk write completes.
            prefs.edit().putString("clientId", id).apply();
        }
        return UUID.fromString(id);
    }

    public void saveClientCreated(String apiKey, boolean isCreated) {
        // The created flag is kept per API key, so switching keys reports the client as not yet
        // created.
        prefs.edit().putBoolean("hasCreatedClient-" + apiKey, isCreated).apply();
    }

    public void saveClientId(UUID clientId) {
        prefs.edit().putString("clientId", clientId.toString()).apply();
    }

    /**
     * Unknown API keys read as false.
     */
    public boolean isClientCreated(String apiKey) {
        return prefs.getBoolean("hasCreatedClient-" + apiKey, false);
    }
}
