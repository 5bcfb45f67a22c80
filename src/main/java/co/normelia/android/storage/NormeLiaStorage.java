/*
 * Singleton-scoped in-memory cache: a gate list, history and upcoming event lists keyed by gate
 * id, and Pusher channels keyed by integer id. Fields are package-visible and mutable, so other
 * code fills them directly, and the channel map is returned as the live instance.
 */
package co.normelia.android.storage;

import android.content.Context;

import co.normelia.android.models.Event;
import co.normelia.android.models.Gate;

import com.google.gson.Gson;
import com.pusher.client.channel.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NormeLiaStorage {

    private String TAG = this.getClass().getSimpleName();

    @Inject
    Context context;

    @Inject
    Gson gson;

    List<Gate> gates = new ArrayList<>();

    Map<Integer, List<Event>> historyEventsByGateId = new HashMap<>();

    Map<Integer, List<Event>> upcomingEventsByGateId = new HashMap<>();

    Map<Integer, Channel> pusherChannelMap = new HashMap<>();

    @Inject
    public NormeLiaStorage() {
    }

    public Map<Integer, Channel> getPusherChannelMap() {
        return pusherChannelMap;
    }

    /**
     * Linear scan returning the first gate whose id matches, or null when none does or the list is
     * empty.
     */
    public Gate getGateById(int id) {
        Gate gateToReturn = null;
        for (Gate gate : gates) {
            if (gate.getId() == id) {
                gateToReturn = gate;
                break;
            }
        }
        return gateToReturn;
    }

}
